/*
 * Immutable catalog entry keyed by a required id; every other field may be omitted, defaulting to
 * null or false.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class OdrCatalogResult(
    val id: String,
    val name: String? = null,
    val details: String? = null,
    val image: RemoteImage? = null,
    val recurringFee: String? = null,
    val oneTimeFee: String? = null,
    val hasVehicleAvailability: Boolean = false
) : Serializable
