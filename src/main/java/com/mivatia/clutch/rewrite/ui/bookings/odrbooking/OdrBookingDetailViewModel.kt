/*
 * Holds the location and time chosen on a booking detail screen as LiveData, and lets the user
 * pick a time with a TimePickerDialog. The name, address and formatted-time values are derived
 * from liveLocation and liveTime. showTimePicker seeds the dialog from the current time after
 * converting it with the rooftop time zone extensions. It writes the chosen hour and minute back
 * into liveTime, which feeds the formatted time string.
 */
package com.mivatia.clutch.rewrite.ui.bookings.odrbooking

import android.app.TimePickerDialog
import android.content.Context
import android.text.format.DateFormat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mivatia.clutch.util.extension.setTimeZoneToRooftop
import com.mivatia.clutch.util.extension.setTimeZoneToRooftopReq
import com.mivatia.registration.data.model.BookingAddress
import com.mivatia.shared.ui.base.viewmodel.BaseViewModel
import com.mivatia.shared.util.extensions.format
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.map
import com.mivatia.shared.util.extensions.rangeTo
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * Super class view model for presenting OdrBooking Details
 */
open class OdrBookingDetailViewModel : BaseViewModel() {

    // Network Status
    val networkCallActive = MutableLiveData<Boolean>(false)

    // Location
    val liveLocation = MutableLiveData<BookingAddress>()
    /**
     * Snapshot of the current location value, null until something is posted to liveLocation.
     */
    val location: BookingAddress? get() = liveLocation.value
    /**
     * Pairs name and address so both reach observers together; each side is null when no location
     * is set.
     */
    val liveNewBookingLocationName: LiveData<Pair<String?, String?>> = liveLocation.map { it?.name to it?.address }
    val liveNewBookingLocationAddress: LiveData<String?> = liveLocation..{ it?.address }

    // Error Handling
    val snackbarMessage: MutableLiveData<String> = MutableLiveData()

    // New Booking Time
    val liveTime: MutableLiveData<DateTime> = MutableLiveData()
    val time:DateTime? get() = liveTime.value
    /**
     * Hour and minute are read from the time after rooftop zone conversion, so the picker shows
     * wall-clock time in that zone rather than the device's.
     */
    private val suggestedStartHourOfDay: Int? get() = time.setTimeZoneToRooftop()?.hourOfDay
    private val suggestedStartMinuteOfHour: Int? get() = time.setTimeZoneToRooftop()?.minuteOfHour
    val liveNewBookingTime: LiveData<String?> = liveTime..{
        it.setTimeZoneToRooftop()?.format(DateTimeFormat.shortTime().withLocale(Locale.getDefault()))
    }

    fun showTimePicker(context: Context) {
        // The listener keeps the date part of the existing time, or today when none is set, and
        // replaces only the hour and minute.
        val listener = TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            val time = this.liveTime.value ?: DateTime.now()
            // Stores the result into liveTime through the imported plusAssign extension.
            liveTime += time
                    .setTimeZoneToRooftopReq()
                    .withHourOfDay(hourOfDay)
                    .withMinuteOfHour(minute)
        }

        var hourToShow = suggestedStartHourOfDay

        // With no time chosen yet, the picker opens one hour ahead of the current rooftop hour, so
        // 14:xx suggests 15.
        if (hourToShow == null) {
            val currentHour = DateTime.now().setTimeZoneToRooftopReq().hourOfDay
            hourToShow = currentHour + 1
        }

        // Minute falls back to 0, so the default suggestion is on the hour, e.g. 15:00.
        val minuteToShow: Int = suggestedStartMinuteOfHour ?: 0
        // Follows the device's 12/24-hour setting so the dialog matches the system clock format.
        val shouldUse24HourFormat = DateFormat.is24HourFormat(context)
        val timePickerDialog = TimePickerDialog(context, listener, hourToShow, minuteToShow, shouldUse24HourFormat)
        timePickerDialog.show()
    }
}
