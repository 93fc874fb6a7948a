/*
 * Function object that, when applied to a booking, replaces its driver address with the address
 * captured at construction.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import com.mivatia.clutch.rewrite.data.models.MvsBooking
import com.mivatia.registration.data.model.BookingAddress

internal class BookingDetailModalDriverAddressUpdate(
    private val address: BookingAddress) : (MvsBooking) -> Unit {
  override fun invoke(booking: MvsBooking) {
    booking.driverAddress = address
  }
}
