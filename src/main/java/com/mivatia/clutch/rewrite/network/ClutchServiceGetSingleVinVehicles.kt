package com.mivatia.clutch.rewrite.network

/**
 * Calls {@link ClutchServiceApiInterface.getSingleVinVehicles}
 *
 * @see ClutchServiceApiInterface.getSingleVinVehicles
 */
suspend fun getSingleVinVehicles(filters: List<Any>) =
    ClutchService.clutchServiceApi.getSingleVinVehicles(
        "filters" to filters
    )
