package com.mivatia.clutch.rewrite.network

import com.mivatia.registration.data.model.BookingAddress

/**
 * A null address sends a null id and a null body, and nothing here rejects it.
 */
internal suspend fun ClutchService.updateBookingAddress(bookingAddress: BookingAddress?) =
    clutchServiceApi.updateBookingAddress(bookingAddress?.id, bookingAddress)
