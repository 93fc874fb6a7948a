package com.mivatia.clutch.rewrite.network

/**
 * Calls {@link ClutchServiceApiInterface.getRooftopsForDriverAccount}
 *
 * @see ClutchServiceApiInterface.getRooftopsForDriverAccount
 */
suspend fun getRooftopsForDriverAccount() =
    ClutchService.clutchServiceApi.getRooftopsForDriverAccount()
