package com.mivatia.clutch.rewrite.network

/**
 * Calls {@link ClutchServiceApiInterface.getSingleVinSubscriptionDetails}
 *
 * @see ClutchServiceApiInterface.getSingleVinSubscriptionDetails
 */
suspend fun getSingleVinSubscriptionDetails(vehicleId: String) =
    ClutchService.clutchServiceApi.getSingleVinSubscriptionDetails(vehicleId)
