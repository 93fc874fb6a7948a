package com.mivatia.clutch.rewrite.network

/**
 * Calls {@link ClutchServiceApiInterface.getStripePublicKey}
 *
 * @see ClutchServiceApiInterface.getStripePublicKey
 */
suspend fun getStripePublicKey() =
    ClutchService.clutchServiceApi.getStripePublicKey()
