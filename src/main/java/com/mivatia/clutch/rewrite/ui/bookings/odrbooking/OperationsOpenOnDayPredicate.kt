/*
 * Answers, for a calendar day, whether the view model finds hours for it among the captured sorted
 * hours.
 */
package com.mivatia.clutch.rewrite.ui.bookings.odrbooking

import com.mivatia.clutch.rewrite.data.models.ValidBookingTimes
import org.joda.time.LocalDate

internal class OperationsOpenOnDayPredicate(private val listener: CalendarBookingTimesListener, private val sortedHours: List<ValidBookingTimes.HoursOpened>?): (LocalDate) -> Boolean {
    /**
     * Yields false when the view model is null at query time.
     */
    override fun invoke(it: LocalDate) =
            listener.fragment.viewModel?.getHoursForDay(it, sortedHours) != null
}
