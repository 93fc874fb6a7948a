/*
 * Forwards the home cards request straight to the service's API client.
 */
package com.mivatia.clutch.rewrite.network

suspend fun ClutchService.getHomeCards() = clutchServiceApi.getHomeCards()
