/*
 * Pairs a listing id with its axes and listing option results.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class VehiclePriceMatrix(
    val listingId: String,
    val axes: List<SingleVinAxis>,
    val listingOptions: List<ListingOptionResult>
) : Serializable
