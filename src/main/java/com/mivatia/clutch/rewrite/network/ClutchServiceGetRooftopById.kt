package com.mivatia.clutch.rewrite.network

/**
 * Calls {@link ClutchServiceApiInterface.getRooftopById}
 *
 * @see ClutchServiceApiInterface.getRooftopById
 */
suspend fun getRooftopById(rooftopId: String) =
    ClutchService.clutchServiceApi.getRooftopById(rooftopId)
