/*
 * Fetches the vehicle price matrix for one listing id through the shared clutchServiceApi.
 */
package com.mivatia.clutch.rewrite.network

suspend fun getVehiclePriceMatrix(
    listingId: String
) = ClutchService.clutchServiceApi.getVehiclePriceMatrix(listingId)
