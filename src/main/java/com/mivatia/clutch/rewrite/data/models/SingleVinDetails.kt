/*
 * Serializable record with image and detail-string lists; unlike SingleVinCatalogResult, its color
 * is never null.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class SingleVinDetails(
    val vehicleId: String,
    val vin: String,
    val displayLabel: String,
    val images: List<SingleVinDetailImage>,
    val color: String,
    val vehicleDetailsList: List<String>

) : Serializable
