/*
 * Forwards the landing page data request straight to the API client.
 */
package com.mivatia.clutch.rewrite.network

suspend fun ClutchService.getLandingPageData() = clutchServiceApi.getLandingPageData()
