/*
 * Updates a booking address keyed by its own id; a null address passes null for both.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.registration.data.model.BookingAddress

internal suspend fun ClutchServiceApiInterface.updateBookingAddress(bookingAddress: BookingAddress?) =
    updateBookingAddress(bookingAddress?.id, bookingAddress)
