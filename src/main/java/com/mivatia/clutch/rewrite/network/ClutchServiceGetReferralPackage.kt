package com.mivatia.clutch.rewrite.network

/**
 * Calls {@link ClutchServiceApiInterface.getReferralPackage}
 *
 * @see ClutchServiceApiInterface.getReferralPackage
 */
suspend fun getReferralPackage() = ClutchService.clutchServiceApi.getReferralPackage()
