package com.mivatia.clutch.rewrite.network

/**
 * Calls {@link ClutchServiceApiInterface.getSingleVinVehicleDetails}
 *
 * @see ClutchServiceApiInterface.getSingleVinVehicleDetails
 */
suspend fun getSingleVinVehicleDetails(vehicleId: String) =
    ClutchService.clutchServiceApi.getSingleVinVehicleDetails(vehicleId)
