/*
 * Moves the booking window of the activity's booking onto a picked calendar date while keeping any
 * start and end times already chosen. The change goes through the booking view model for the
 * activity's product type, and the calendar adapter is then redrawn.
 */
package com.mivatia.clutch.rewrite.ui.bookings.firstbooking

import com.mivatia.clutch.util.ClientPreferences
import org.joda.time.LocalDate

internal class CalendarDateHandler(private val activity: FirstBookingActivity) :
    (LocalDate) -> Unit {
    override fun invoke(date: LocalDate) {
        activity.bookingDetailViewModel.updateBooking(activity.args.productType) {
            // The picked date's fields are placed in the rooftop timezone.
            val dateTime =
                date.toDateTimeAtStartOfDay(ClientPreferences.rooftopTimezone)

            // The start keeps its existing time of day if one is set; otherwise it uses the
            // earliest available start time. For example, a start at 14:30 on another day becomes
            // 14:30 on the picked date.
            it.bookingWindowStartMs =
                dateTime
                    ?.withTime(
                        it.bookingWindowStartMs?.toLocalTime()
                            ?: activity.bookingDetailViewModel.earliestAvailableStartTime
                    )

            // The end defaults to the earliest start plus minBookingWindow minutes, so 09:00 with
            // a window of 60 gives 10:00.
            it.bookingWindowEndMs =
                dateTime
                    ?.withTime(
                        it.bookingWindowEndMs?.toLocalTime()
                            ?: activity.bookingDetailViewModel.earliestAvailableStartTime.plusMinutes(
                                activity.bookingDetailViewModel.minBookingWindow
                            )
                    )
        }
        // Redraws every calendar item so the newly picked date is shown.
        activity.calendarAdapter.notifyDataSetChanged()
    }
}
