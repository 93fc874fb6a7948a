/*
 * Sets a booking's notes to the given text, trimmed and passed through orNull; null input clears
 * the notes.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import com.mivatia.clutch.rewrite.data.models.MvsBooking
import com.mivatia.shared.util.extensions.orNull

internal class BookingDetailModalNotesUpdate(private val notes: String?) : (MvsBooking) -> Unit {
  override fun invoke(booking: MvsBooking) {
    booking.notes = notes?.trim()?.orNull()
  }
}
