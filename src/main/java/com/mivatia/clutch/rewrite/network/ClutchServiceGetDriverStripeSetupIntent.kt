/*
 * Forwards the driver Stripe setup intent request to the API client.
 */
package com.mivatia.clutch.rewrite.network

suspend fun ClutchService.getDriverStripeSetupIntent() = clutchServiceApi.getDriverStripeSetupIntent()
