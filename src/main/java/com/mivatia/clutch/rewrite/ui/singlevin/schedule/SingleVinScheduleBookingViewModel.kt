/*
 * Backs a booking screen where a start time is picked and checked against opening hours. The
 * chosen start lives in liveStartTime and the location in liveLocation, and the end time and
 * location label are derived from them. validBookingTimes fetches the opening hours,
 * sortedValidBookingTimes orders them by opening time, and getHoursForDay picks one day's hours
 * for getErrorMessageIfInvalidTime to test against. showTimePicker writes the chosen hour and
 * minute back into liveStartTime.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.schedule

import androidx.lifecycle.map
import android.app.TimePickerDialog
import android.content.Context
import android.text.format.DateFormat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.ValidBookingTimes
import com.mivatia.clutch.rewrite.data.models.ValidBookingTimesSearch
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.util.extension.setTimeZoneToRooftop
import com.mivatia.clutch.util.extension.setTimeZoneToRooftopReq
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.model.BookingAddress
import com.mivatia.shared.ui.base.viewmodel.BaseViewModel
import com.mivatia.shared.util.RemoteLiveData
import com.mivatia.shared.util.extensions.formatTimeShort
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.rangeTo
import org.joda.time.DateTime
import org.joda.time.LocalDate

class SingleVinScheduleBookingViewModel : BaseViewModel() {
  val liveStartTime = MutableLiveData<DateTime>()
  val liveLocation = MutableLiveData<BookingAddress>()
  /**
   * Booking length in minutes, used both to derive the end time and to check that the whole slot
   * fits before closing.
   */
  private val bookingLength = 30

  val liveEndTime: LiveData<DateTime?> = liveStartTime..{ it?.plusMinutes(bookingLength) }
  val liveNewBookingLocationName: LiveData<Pair<String?, String?>> = liveLocation.map { Pair(it?.name, it?.address) }

  /**
   * The search spans midnight today through 18:00 tomorrow.
   */
  val validBookingTimes by RemoteLiveData<ValidBookingTimes>(viewModelScope) {
    ClutchService.getValidBookingTimes(
        ProductType.SINGLE_VIN_SUBSCRIPTION,
        ValidBookingTimesSearch(
            ValidBookingTimesSearch.ValidBookingTimesSearchTimeRange(
                DateTime.now().withTimeAtStartOfDay(),
                DateTime.now().withTimeAtStartOfDay().plusDays(1).withHourOfDay(18),
            ),
        )
    )
  }

  /**
   * Seeds the picker with the current start's hour, or null when no start is set yet.
   */
  private val suggestedStartHourOfDay: Int?
    get() = time.setTimeZoneToRooftop()?.hourOfDay

  private val suggestedStartMinuteOfHour: Int?
    get() = time.setTimeZoneToRooftop()?.minuteOfHour

  /**
   * Returns null when the slot fits; otherwise a string resource plus a formatted time. Example:
   * open 09:00, close 17:00, start 16:45 gives an end of 17:15, which is past close, so the
   * "before" message shows 16:30.
   */
  fun getErrorMessageIfInvalidTime(time: DateTime?): Pair<Int, String>? {
    if (time == null) {
      return Pair(R.string.oops_something_went_wrong_please_try_again, "")
    }

    val end = time.plusMinutes(bookingLength)
    // With no hours for that day, the generic error is returned with empty text.
    val hoursOpened = getHoursForDay(time.toLocalDate()) ?: return Pair(
            R.string.oops_something_went_wrong_please_try_again,
            ""
        )
    // The opening check runs first, and takeIf yields null when its condition fails, so the elvis
    // falls through to the closing check.
    return (Pair<Int, DateTime>(R.string.please_choose_a_time_after_x, hoursOpened.open).takeIf { hoursOpened.open > time }
        ?: Pair<Int, DateTime>(R.string.please_choose_a_time_before_x, hoursOpened.close.minusMinutes(bookingLength)).takeIf { hoursOpened.close < end })
        ?.let { Pair(it.first, it.second.setTimeZoneToRooftopReq().formatTimeShort() ?: "") }
  }

  fun getHoursForDay(
    day: LocalDate,
    list: List<ValidBookingTimes.HoursOpened>? = sortedValidBookingTimes
  ) = ValidBookingTimes.HoursOpened.calculateHoursOpenedForDay(day, list ?: emptyList())

  val location: BookingAddress?
    get() = liveLocation.value

  val sortedValidBookingTimes: List<ValidBookingTimes.HoursOpened>
    get() = validBookingTimes.value?.openingHours.orEmpty().sortedBy { it.open }

  val time: DateTime?
    get() = liveStartTime.value

  fun showTimePicker(context: Context) {
    // The callback keeps the date of the current start, or today, and replaces only the hour and
    // minute. With no start set, the picker opens at the next hour and minute 0.
    val timePicker = TimePickerDialog(context,
        { _, hours, minutes ->
          liveStartTime += (time ?: DateTime.now()).setTimeZoneToRooftopReq()
              .withHourOfDay(hours).withMinuteOfHour(minutes)
        },
        suggestedStartHourOfDay ?: DateTime.now().setTimeZoneToRooftopReq().hourOfDay + 1,
        suggestedStartMinuteOfHour ?: 0,
        DateFormat.is24HourFormat(context))
    timePicker.show()
  }
}
