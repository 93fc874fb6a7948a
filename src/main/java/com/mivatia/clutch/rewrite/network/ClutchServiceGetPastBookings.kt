/*
 * Forwards the past bookings request straight to the service's API client.
 */
package com.mivatia.clutch.rewrite.network

suspend fun ClutchService.getPastBookings() = clutchServiceApi.getPastBookings()
