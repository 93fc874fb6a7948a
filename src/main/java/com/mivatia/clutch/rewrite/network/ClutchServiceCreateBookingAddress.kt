/*
 * Creates a booking address by passing it unchanged to the shared clutchServiceApi instance.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.registration.data.model.BookingAddress

suspend fun createBookingAddress(bookingAddress: BookingAddress) =
    ClutchService.clutchServiceApi.createBookingAddress(bookingAddress)
