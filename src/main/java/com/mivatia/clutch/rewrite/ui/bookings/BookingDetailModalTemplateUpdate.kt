/*
 * Function object that sets a booking's template to the captured one; a null template clears it.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import com.mivatia.clutch.rewrite.data.models.BookingTemplate
import com.mivatia.clutch.rewrite.data.models.MvsBooking

internal class BookingDetailModalTemplateUpdate(private val bookingTemplate: BookingTemplate?) : (MvsBooking) -> Unit {
  override fun invoke(booking: MvsBooking) {
    booking.bookingTemplate = bookingTemplate
  }
}
