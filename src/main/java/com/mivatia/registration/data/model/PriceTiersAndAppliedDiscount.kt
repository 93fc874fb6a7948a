/*
 * Bundles a list of price tiers with an optional applied discount into one Parcelable, which
 * defaults to null when omitted.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PriceTiersAndAppliedDiscount(
    val priceTiers: List<PriceTier>,
    val appliedDiscount: AppliedDiscount? = null,
) : Parcelable
