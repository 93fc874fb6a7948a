package com.mivatia.clutch.rewrite.network

/**
 * Calls {@link ClutchServiceApiInterface.getSimpleRules}
 *
 * @see ClutchServiceApiInterface.getSimpleRules
 */
suspend fun getSimpleRules() = ClutchService.clutchServiceApi.getSimpleRules()
