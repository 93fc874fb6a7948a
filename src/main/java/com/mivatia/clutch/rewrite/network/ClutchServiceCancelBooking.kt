/*
 * Cancels a booking through the service's API client, returning its untyped result.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.registration.data.ProductType

internal suspend fun ClutchService.cancelBooking(productType: ProductType, bookingId: String): Any =
    clutchServiceApi.cancelBooking(productType, bookingId)
