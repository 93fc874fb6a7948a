/*
 * Forwards the guest home cards request straight to the API client.
 */
package com.mivatia.clutch.rewrite.network

suspend fun ClutchService.getGuestHomeCards() = clutchServiceApi.getGuestHomeCards()
