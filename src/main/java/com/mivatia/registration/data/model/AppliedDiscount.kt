/*
 * Immutable, parcelable holder for an applied discount's details; every field defaults to null, so
 * any subset may be filled in.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AppliedDiscount(
    val message: String? = null,
    val promoCode: String? = null,
    val upgradeCredits: Int? = null,
    val discountPackageId: String? = null,
    val bullets: List<String>? = null
) : Parcelable
