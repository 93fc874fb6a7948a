/*
 * Holds one price tier as a Parcelable; only id and name are required, and every other field
 * defaults to null.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Fees are kept as strings, so amounts reach callers exactly as supplied, with no parsing or
 * numeric checks.
 */
@Parcelize
data class PriceTier(
    val id: String,
    val name: String,
    val iconUrl: String? = null,
    val monthlyFee: String? = null,
    val originalMonthlyFee: String? = null,
    val timePeriod: String? = null,
    val activationFee: String? = null,
    val originalActivationFee: String? = null,
    val activationFeeDescription: String? = null,
    val bulletHeader: String? = null,
    val bullets: List<String>? = null
) : Parcelable
