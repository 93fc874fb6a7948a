/*
 * Forwards the customer skin request straight to the service's API client.
 */
package com.mivatia.clutch.rewrite.network

suspend fun ClutchService.getCustomerSkin() = clutchServiceApi.getCustomerSkin()
