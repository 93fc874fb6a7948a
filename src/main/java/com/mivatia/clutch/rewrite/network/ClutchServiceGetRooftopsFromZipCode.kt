package com.mivatia.clutch.rewrite.network

/**
 * Calls {@link ClutchServiceApiInterface.getRooftopsFromZipCode}
 *
 * @see ClutchServiceApiInterface.getRooftopsFromZipCode
 */
suspend fun getRooftopsFromZipCode(zipCode: String) =
    ClutchService.clutchServiceApi.getRooftopsFromZipCode(zipCode)
