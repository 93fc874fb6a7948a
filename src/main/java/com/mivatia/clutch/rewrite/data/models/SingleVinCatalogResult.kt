/*
 * Serializable catalog entry; fees are strings, and color, commitment duration and image URL may
 * be null.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class SingleVinCatalogResult(
    val id: String,
    val vehicleId: String,
    val displayLabel: String,
    val color: String?,
    val recurringFee: String,
    val oneTimeFee: String,
    val commitmentDuration: String?,
    val imageUrl: String?
) : Serializable
