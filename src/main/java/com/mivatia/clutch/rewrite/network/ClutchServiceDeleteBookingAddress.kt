/*
 * Deletes a booking address by its id on the receiver. A null address passes a null id through.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.registration.data.model.BookingAddress

suspend fun ClutchServiceApiInterface.deleteBookingAddress(address: BookingAddress?) = deleteBookingAddress(address?.id)
