/*
 * Applies a confirmed date-range choice to the booking fragment's calendar view. Inside the
 * fragment's launch block, it turns both millisecond bounds into dates, clears the calendar's
 * selections, adds the inclusive range as a primary selection, and refreshes the fragment's date
 * strings.
 */
package com.mivatia.clutch.rewrite.ui.bookings.odrbooking

import androidx.core.util.Pair

import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.ui.customview.ClutchCalendarView

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener

import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

internal class DayRangePickerListener(
    val fragment: OdrScheduleBookingFragment
) : MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>> {
    override fun onPositiveButtonClick(range: Pair<Long, Long>) {
        fragment.launch {
            // Reading the milliseconds in UTC keeps each bound on the calendar day it encodes,
            // whatever the device's time zone.
            val start = LocalDate(range.first, DateTimeZone.UTC)
            val end = LocalDate(range.second, DateTimeZone.UTC)
            // Clearing first means a new confirmation replaces any earlier range instead of adding
            // to it.
            fragment.requireView().findViewById<ClutchCalendarView>(R.id.odrScheduleBooking_calendar)
                .clearSelections()
            fragment.requireView().findViewById<ClutchCalendarView>(R.id.odrScheduleBooking_calendar)
                .addSelection(start..end, ClutchCalendarView.SelectionStyle.Primary)
            fragment.updateDateStrings()
        }
    }
}
