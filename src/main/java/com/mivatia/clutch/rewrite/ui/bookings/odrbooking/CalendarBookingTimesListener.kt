/*
 * Reacts to new booking times by giving the schedule calendar a predicate that marks which days
 * have opening hours.
 */
package com.mivatia.clutch.rewrite.ui.bookings.odrbooking

import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.ValidBookingTimes
import com.mivatia.clutch.rewrite.ui.customview.ClutchCalendarView

internal class CalendarBookingTimesListener(internal val fragment: OdrScheduleBookingFragment) : (ValidBookingTimes?) -> Unit {
    /**
     * The argument is ignored and the sorted hours are read from the view model instead. Nothing
     * happens if the view or the calendar is absent.
     */
    override fun invoke(validBookingTimes: ValidBookingTimes?) {
        val sortedHours = fragment.viewModel?.getSortedValidBookingTimes()

        fragment.view?.findViewById<ClutchCalendarView>(R.id.odrScheduleBooking_calendar)?.isOperationsOpenOnDay = (
                OperationsOpenOnDayPredicate(this, sortedHours))
    }
}
