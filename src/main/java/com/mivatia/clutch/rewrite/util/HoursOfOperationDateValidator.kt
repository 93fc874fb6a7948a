package com.mivatia.clutch.rewrite.util

import android.annotation.SuppressLint
import com.mivatia.clutch.rewrite.data.models.ValidBookingTimes
import com.google.android.material.datepicker.CalendarConstraints
import kotlinx.android.parcel.Parcelize
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

@SuppressLint("ParcelCreator")
@Parcelize
class HoursOfOperationDateValidator(private val validBookingTimes: List<ValidBookingTimes.HoursOpened>?) :
    CalendarConstraints.DateValidator {
  /**
   * Both bounds are inclusive. Today is taken in the device zone, then moved to UTC midnight.
   * Example: a date exactly 18 months after today is still valid.
   */
  override fun isValid(selectedDate: Long): Boolean {
    // Reads the date in UTC so the day matches the UTC start-of-day bounds below.
    val localDate = LocalDate(selectedDate, DateTimeZone.UTC)

    /* Calculate hours opened on this selected date. If the date has opening time,
     * check if it is on or after the start of today. If true,
     * check if it is no later than 18 months from today. If both conditions are met,
     * this date is valid. */
    return ValidBookingTimes.HoursOpened.calculateHoursOpenedForDay(localDate,
        validBookingTimes.orEmpty()) != null && LocalDate.now().toDateTimeAtStartOfDay(
        DateTimeZone.UTC).millis <= selectedDate && LocalDate.now().plusMonths(18)
        .toDateTimeAtStartOfDay(DateTimeZone.UTC).millis >= selectedDate
  }
}
