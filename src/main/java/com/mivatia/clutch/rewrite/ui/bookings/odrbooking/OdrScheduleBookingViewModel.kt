/*
 * Holds the schedule-booking screen's data: booking locations with offline caching, a saveBooking
 * flag, and rental booking times fetched over a window that starts at today's midnight. The helper
 * methods sort the fetched opening hours by open time and use them to work out a given day's
 * hours. They then check a chosen time against those hours, returning an error string resource
 * paired with the violated bound, formatted for display.
 */
package com.mivatia.clutch.rewrite.ui.bookings.odrbooking

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.OfflineCacheKey
import com.mivatia.clutch.rewrite.data.models.ValidBookingTimes
import com.mivatia.clutch.rewrite.data.models.ValidBookingTimesSearch
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.util.extension.safeAwaitWithCachingList
import com.mivatia.clutch.util.extension.setTimeZoneToRooftopReq
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.model.BookingAddress
import com.mivatia.shared.ui.base.viewmodel.BaseViewModel
import com.mivatia.shared.util.RemoteLiveData
import com.mivatia.shared.util.extensions.formatTimeShort

import org.joda.time.DateTime
import org.joda.time.LocalDate

class OdrScheduleBookingViewModel : BaseViewModel() {

    // Cached offline; still fetched from the network when logged out
    val locations: RemoteLiveData<List<BookingAddress>> by safeAwaitWithCachingList(
        OfflineCacheKey.Locations,
        true
    ) {
        ClutchService.getOdrBookingAddresses()
    }

    val saveBooking: MutableLiveData<Boolean> = MutableLiveData()

    val validBookingTimes: RemoteLiveData<ValidBookingTimes> by RemoteLiveData(viewModelScope) {
        ClutchService.getValidBookingTimes(
            ProductType.RENTAL,
            ValidBookingTimesSearch(
                ValidBookingTimesSearch.ValidBookingTimesSearchTimeRange(
                    DateTime.now().withTimeAtStartOfDay(),
                    DateTime.now().withTimeAtStartOfDay().plusDays(1).plusMonths(18)
                )
            )
        )
    }

    fun getHoursForDay(
        day: LocalDate,
        sortedValidBookingTimes: List<ValidBookingTimes.HoursOpened>? = getSortedValidBookingTimes()
    ) = ValidBookingTimes.HoursOpened.calculateHoursOpenedForDay(
        day,
        sortedValidBookingTimes ?: emptyList()
    )

    /**
     * Returns null if time is null, if its day has no hours, or if it lies between open and close;
     * times exactly equal to open or close pass.
     */
    fun getErrorMessageIfInvalidTime(time: DateTime?): Pair<Int, String>? {
        if (time == null) return null
        val date = time.toLocalDate()
        return getHoursForDay(date)?.let {

            when {
                it.open > time -> R.string.please_choose_a_time_after_x to it.open
                it.close < time -> R.string.please_choose_a_time_before_x to it.close
                else -> null
            }
        }?.let {
            // Keeps the resource id and converts the bound with setTimeZoneToRooftopReq before
            // short formatting, falling back to an empty string.
            it.first to (it.second.setTimeZoneToRooftopReq().formatTimeShort() ?: "")
        }
    }

    fun getSortedValidBookingTimes(): List<ValidBookingTimes.HoursOpened> =
        (validBookingTimes.value?.openingHours ?: emptyList())
            .sortedBy { it.open }
}
