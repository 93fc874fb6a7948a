/*
 * Holds the date, time and location a user picks when editing an existing booking, and derives the
 * booking's end time and display text from them. The UI writes to liveDate, liveTime and
 * liveLocation. liveEndTime and the display fields follow from those values, and allDataIsPresent
 * becomes true only when all four values are set. Allowed hours come from validBookingTimes, which
 * getHoursForDay and getErrorMessageIfInvalidTime read to check a chosen time. updateBooking reads
 * the current values when it is called and sends the changed booking through ClutchService.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.view

import androidx.lifecycle.map
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.SvsBooking
import com.mivatia.clutch.rewrite.data.models.ValidBookingTimes
import com.mivatia.clutch.rewrite.data.models.ValidBookingTimesSearch
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.clutch.util.extension.setTimeZoneToRooftop
import com.mivatia.clutch.util.extension.setTimeZoneToRooftopReq
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.model.BookingAddress
import com.mivatia.shared.ui.base.viewmodel.BaseViewModel
import com.mivatia.shared.util.RemoteLiveData
import com.mivatia.shared.util.extensions.allTrue
import com.mivatia.shared.util.extensions.format
import com.mivatia.shared.util.extensions.formatTimeShort
import com.mivatia.shared.util.extensions.hasValue
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.rangeTo
import com.mivatia.shared.util.suspendWithMinTime
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.joda.time.format.DateTimeFormat
import java.util.Locale

class SvsEditBookingModalViewModel : BaseViewModel() {


    /**
     * Length of every booking in minutes; liveEndTime adds it to the chosen start, so a 10:00
     * start gives a 10:30 end.
     */
    val bookingLength = 30 //todo get booking length from server
    val liveDate = MutableLiveData<LocalDate>()
    val liveTime = MutableLiveData<LocalTime>()
    val liveLocation = MutableLiveData<BookingAddress>()

    private val liveEndTime: LiveData<LocalTime?> = liveTime.rangeTo { time -> time.plusMinutes(bookingLength) }
    /**
     * Pairs the location's name with its address text, giving (null, null) while no location is
     * set.
     */
    val liveNewBookingLocationName = liveLocation.map { it?.name to it?.address }
    /**
     * Start time as shown to the user: the picked time placed on today's date, moved to the
     * rooftop time zone and formatted in the device locale's short time style.
     */
    val liveNewBookingTime = liveTime.rangeTo { time ->
        val timeZoned = time.toDateTimeToday().setTimeZoneToRooftop()
        timeZoned?.format(DateTimeFormat.shortTime().withLocale(Locale.getDefault()))
    }

    val date: LocalDate?
        get() = liveDate.value

    val time: LocalTime?
        get() = liveTime.value

    val location: BookingAddress?
        get() = liveLocation.value

    val allDataIsPresent = MediatorLiveData<Boolean>().apply {
        // The emitted value is ignored, and each run re-reads all four current values, so a change
        // from any source recomputes the flag from the full state.
        val update = { _: Any? ->
            this += listOf(
                time != null,
                date != null,
                location != null,
                liveEndTime.hasValue()
            ).allTrue()
        }

        addSource(liveDate, update)
        addSource(liveTime, update)
        // liveEndTime is a source as well because it is derived separately from liveTime and its
        // value is part of the check.
        addSource(liveEndTime, update)
        addSource(liveLocation, update)
    }

    val validBookingTimes by RemoteLiveData(viewModelScope) {
        ClutchService.getValidBookingTimes(
            productType = ProductType.SINGLE_VIN_SUBSCRIPTION,
            request = ValidBookingTimesSearch(
                searchTimeRange = ValidBookingTimesSearch.ValidBookingTimesSearchTimeRange(
                    start = DateTime.now().withTimeAtStartOfDay(),
                    end = DateTime.now().withTimeAtStartOfDay().plusDays(1).withHourOfDay(18)
                )
            )
        )
    }

    /**
     * Opening hours ordered by opening time; the list is empty while the request has no value.
     */
    val sortedValidBookingTimes
        get() = validBookingTimes.value?.openingHours.orEmpty()
            .sortedBy { it.open }

    fun getHoursForDay(
        day: LocalDate,
        list: List<ValidBookingTimes.HoursOpened>? = sortedValidBookingTimes,
    ) = ValidBookingTimes.HoursOpened.calculateHoursOpenedForDay(day, list.orEmpty())

    /**
     * Returns a string resource with the formatted boundary time, or null when the time is null or
     * falls within the day's hours. For example, if the day opens at 09:00 and the time is 08:30,
     * the result is please_choose_a_time_after_x with 09:00 shown in rooftop time.
     */
    fun getErrorMessageIfInvalidTime(time: DateTime?): Pair<Int, String>? =
        time?.let { dateTime -> getHoursForDay(dateTime.toLocalDate()) }
            ?.let { hours ->
                when {
                    hours.open > time -> R.string.please_choose_a_time_after_x to hours.open
                    hours.close < time -> R.string.please_choose_a_time_before_x to hours.close
                    else -> null
                }
            }?.let { (errorInt, dateTime) ->
                errorInt to dateTime.setTimeZoneToRooftopReq().formatTimeShort().orEmpty()
            }

    /**
     * @return value from server or null if we don't have all the required values.
     */
    suspend fun updateBooking(booking: SvsBooking) = suspendWithMinTime {

        // Each required value is checked in turn, and a missing one ends the block with null
        // before any server call is made.
        val newDate = date
            ?: return@suspendWithMinTime null
        val newTime = time
            ?: return@suspendWithMinTime null
        val newEndTime = liveEndTime.value
            ?: return@suspendWithMinTime null
        val newLocation = location
            ?: return@suspendWithMinTime null
        //todo validate that the date/time is allowed

        ClutchService.updateBooking(
            SvsBooking(
                bookingId = booking.bookingId,
                bookingStart = newDate.toDateTime(newTime, ClientPreferences.rooftopTimezone)
                    .setTimeZoneToRooftop(),
                bookingEnd = newDate.toDateTime(newEndTime, ClientPreferences.rooftopTimezone)
                    .setTimeZoneToRooftop(),
                startLocation = newLocation,
            )
        )
    }
}
