/*
 * Holds the booking being edited on a booking detail screen and turns it into display text, picker
 * dialogs and server calls. Pickers edit the shared booking through updateBooking, which
 * republishes it on liveNewBooking; the location, day and time LiveData are derived from that.
 * When an edit moves the address or window, updateBooking asks ClutchService for address
 * availability and stores the minimum window and next available date and times, which the pickers
 * and isTimeOk read. Chosen times are checked against the rooftop's hours of operation, and
 * problems are reported on snackbarMessage. The suspend methods wrap single ClutchService calls
 * and raise networkCallActive around them.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import android.annotation.SuppressLint
import android.app.TimePickerDialog
import android.app.TimePickerDialog.OnTimeSetListener
import android.content.Context
import android.os.Parcel
import android.text.format.DateFormat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.HoursOfOperation
import com.mivatia.clutch.rewrite.data.models.MvsBooking
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.clutch.util.extension.setTimeZoneToRooftop
import com.mivatia.registration.data.ProductType
import com.mivatia.shared.ui.base.viewmodel.BaseViewModel
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.multiLet
import com.mivatia.shared.util.extensions.format
import com.mivatia.shared.util.extensions.formatTimeShort
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.rangeTo
import com.mivatia.shared.util.suspendWithMinTime
import com.mivatia.shared.util.UI
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.LocalTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatterBuilder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

/**
 * The availability fields start null, so every getter built on them falls back to a default until
 * checkAddressAvailability stores a response.
 */
class BookingDetailViewModel : BaseViewModel() {

    /**
     * Starts false; each network wrapper sets it true before its ClutchService call and false once
     * the call has returned.
     */
    val networkCallActive = MutableLiveData<Boolean>(false)
    /**
     * Receives availability warnings from updateBooking and out-of-hours or too-early warnings
     * from the time pickers.
     */
    val snackbarMessage = MutableLiveData<String>()
    /**
     * Generated on first use and then fixed for this ViewModel, so every ScheduleFlipChangeDay and
     * ScheduleFlipChangeTime event from one instance carries the same value.
     */
    val schedulingGuid by lazy { UUID.randomUUID().toString() }

    /**
     * Read from ClientPreferences.rooftop on first access and then kept, so a later rooftop change
     * is not seen here; null makes isTimeOk accept every time.
     */
    private val hoursOfOperation by lazy { ClientPreferences.rooftop?.hoursOfOperation }
    /**
     * Working copy that the pickers mutate in place through updateBooking; assigning it directly
     * skips the LiveData push and the availability check.
     */
    var booking = MvsBooking()
    /**
     * Republished by updateBooking after each local edit; the three derived LiveData below all
     * read from it.
     */
    val liveNewBooking = MutableLiveData<MvsBooking>()

    /**
     * Null when there is no booking or it has no driver address.
     */
    val liveNewBookingLocationName: LiveData<String?> =
        liveNewBooking.rangeTo { it?.driverAddress?.name }
    /**
     * The start is put in the rooftop's time zone first, so the shown day is the rooftop's day
     * even when the device is in another zone.
     */
    val liveNewBookingDay: LiveData<String?> =
        liveNewBooking.rangeTo { it?.bookingWindowStartMs?.setTimeZoneToRooftop().format("EMMMd") }
    /**
     * Gives short start and end texts in the default locale, or null to null when a bound is
     * missing or fails the hours check.
     */
    val liveNewBookingTime: LiveData<Pair<String?, String?>> =
            liveNewBooking.rangeTo {
                // Both bounds are converted to the rooftop zone before any field is read, so day
                // of week and hour refer to the rooftop's local clock.
                multiLet(it?.bookingWindowStartMs, it?.bookingWindowEndMs) { start, end ->
                    val startTime = start.setTimeZoneToRooftop()?.toLocalDateTime()
                    val startDay = startTime?.dayOfWeek
                    val startHour = startTime?.hourOfDay
                    val startMinute = startTime?.minuteOfHour

                    val endTime = end.setTimeZoneToRooftop()?.toLocalDateTime()
                    val endDay = endTime?.dayOfWeek
                    val endHour = endTime?.hourOfDay
                    val endMinute = endTime?.minuteOfHour

                    val text: Pair<String?, String?>
                    // All six fields must be non-null because isTimeOk takes plain ints.
                    if (startHour != null && startMinute != null && startDay != null &&
                        endHour != null && endMinute != null && endDay != null
                    ) {
                        // Each bound is checked against its own day's hours, so a window that
                        // crosses midnight is checked against two different days.
                        val isStartTimeOk = isTimeOk(hoursOfOperation, startDay, startHour, startMinute)
                        val isEndTimeOk = isTimeOk(hoursOfOperation, endDay, endHour, endMinute)
                        // Both bounds must pass. Example: with hours 8:00 to 18:00 and a 60 minute
                        // window, a 9:00 start and 17:30 end give -1 for the end (limit 17:00), so
                        // the whole pair becomes null to null.
                        text =
                            if (isStartTimeOk.first == 0 && isEndTimeOk.first == 0) {
                                // Formatted from the rooftop-zone DateTime in the default locale's
                                // short time style, so the locale decides 12 or 24 hour text.
                                val startText = start.setTimeZoneToRooftop()
                                    .format(DateTimeFormat.shortTime().withLocale(Locale.getDefault()))
                                val endText = end.setTimeZoneToRooftop()
                                    .format(DateTimeFormat.shortTime().withLocale(Locale.getDefault()))

                                startText to endText
                            } else {
                                null to null
                            }
                    } else {
                        text = null to null
                    }

                    text
                }
            } as LiveData<Pair<String?, String?>>

    /**
     * Builds an ISO-like text for analytics: four-digit year, two-digit month, day, hour, minute
     * and second, three-digit millis, then a zone offset; a null receiver gives null.
     */
    @SuppressLint("SimpleDateFormat")
    private fun DateTime?.formatDateForAnalytics(): String? {
        return this?.let {
            val formatter = DateTimeFormatterBuilder()
                .appendYear(4, 4)
                .appendLiteral('-')
                .appendMonthOfYear(2)
                .appendLiteral('-')
                .appendDayOfMonth(2)
                .appendLiteral('T')
                .appendHourOfDay(2)
                .appendLiteral(':')
                .appendMinuteOfHour(2)
                .appendLiteral(':')
                .appendSecondOfMinute(2)
                .appendLiteral('.')
                .appendMillisOfSecond(3)
            // SimpleDateFormat's Z pattern writes an RFC 822 style offset for the same instant as
            // the date-time part.
            val rfcFormatter = SimpleDateFormat("ZZZZZ")
            val rfcTimezone = rfcFormatter.format(it.toDate())
            // The date-time part is printed in the DateTime's own zone; the callers in this class
            // pass values they have set to the rooftop zone.
            it.toString(formatter.toFormatter()) + rfcTimezone
        }
    }

    /**
     * Minutes a booking window must span; 60 until an availability response supplies
     * minBookingWindowMinutes. It also pulls both limits earlier in isTimeOk and sets the end
     * picker's minimum.
     */
    val minBookingWindow: Int
        get() {
            return minFlipWindowMinutes ?: 60
        }

    /**
     * Stored by checkAddressAvailability as rooftop-local dates and times; null until a response
     * supplies them or after a response without them.
     */
    private var minFlipWindowMinutes: Int? = null
    private var nextAvailableDate: LocalDate? = null
    private var nextAvailableStartTime: LocalTime? = null
    private var nextAvailableEndTime: LocalTime? = null

    /**
     * Day the date picker selects when the booking has no start, and the day whose hours are used
     * for checks then; falls back to the device's today.
     */
    val earliestAvailableDay: LocalDate
        get() {
            return nextAvailableDate ?: LocalDate.now()
        }

    /**
     * With no availability data and no distinct booking start, the start picker therefore opens at
     * the current time.
     */
    val earliestAvailableStartTime: LocalTime
        get() {
            return nextAvailableStartTime ?: LocalTime.now()
        }

    private val latestAvailableEndTime: LocalTime
        get() {
            return nextAvailableEndTime ?: LocalTime.now()
        }

    private val suggestedStartHourOfDay: Int
        get() {
            // Also null when the booking has no start yet; either way the earliest available start
            // is used instead.
            val roundedBookingWindowStartMs = booking.bookingWindowStartMs.takeIf {
                // If the start and end times are the same the cursor is set to the earliest available start time
                booking.bookingWindowStartMs != booking.bookingWindowEndMs
            }

            // Read in the rooftop zone so the picker opens at the rooftop's hour.
            return roundedBookingWindowStartMs.setTimeZoneToRooftop()?.hourOfDay ?: earliestAvailableStartTime.hourOfDay
        }

    private val suggestedStartMinuteOfHour: Int
        get() {
            // Same selection as suggestedStartHourOfDay, so hour and minute always come from one
            // source.
            val roundedBookingWindowStartMs = booking.bookingWindowStartMs.takeIf {
                // If the start and end times are the same the cursor is set to the earliest available start time
                booking.bookingWindowStartMs != booking.bookingWindowEndMs
            }

            return roundedBookingWindowStartMs.setTimeZoneToRooftop()?.minuteOfHour ?: earliestAvailableStartTime.minuteOfHour
        }

    /**
     * Cancels by the booking's id, which is null when booking is null, and returns the service
     * result unchanged.
     */
    suspend fun cancelBooking(
        booking: MvsBooking?,
        productType: ProductType
    ) = run {
        // Raised before the wrapped call and lowered after it, so the UI can show progress for the
        // whole call.
        networkCallActive += true
        val apiCall = suspendWithMinTime {
            ClutchService.cancelBooking(
                id = booking?.bookingId,
                productType = productType
            )
        }
        networkCallActive += false
        apiCall
    }

    /**
     * Asks the server whether the booking's address can take its window and records the limits
     * returned; returns a message only when the window is not available.
     */
    suspend fun checkAddressAvailability(
        booking: MvsBooking?,
        productType: ProductType?
    ) = run {
        // With no address id nothing is requested, the stored limits stay as they were, and null
        // is returned.
        val nextAvailableStartTimeMessage = if (booking?.driverAddress?.id != null) {
            // The address id is sent as zip together with the current window bounds, either of
            // which may be null.
            val addressAvailability = ClutchService.checkAddressAvailability(
                    zip = booking.driverAddress?.id,
                    startDate = booking.bookingWindowStartMs,
                    endDate = booking.bookingWindowEndMs,
                    productType = productType)
            // These four fields are overwritten on every response; a null response or null fields
            // reset them to null, which puts minBookingWindow and the earliest values back on
            // their defaults.
            minFlipWindowMinutes = addressAvailability?.minBookingWindowMinutes
            // The next available start is split into a rooftop-zone date and a time of day.
            nextAvailableDate = addressAvailability?.nextAvailableStartTimeMs.setTimeZoneToRooftop()?.toLocalDate()
            nextAvailableStartTime = addressAvailability?.nextAvailableStartTimeMs.setTimeZoneToRooftop()?.toLocalTime()
            nextAvailableEndTime = addressAvailability?.nextAvailableEndTimeMs.setTimeZoneToRooftop()?.toLocalTime()
            // The message is kept only when available is false and the booking already has a
            // start, so a booking without a chosen time gets no warning.
            addressAvailability?.message?.takeUnless { addressAvailability.available }?.takeIf {
                booking.bookingWindowStartMs != null
            }
        } else {
            null
        }
        nextAvailableStartTimeMessage
    }

    /**
     * Opens a Material date picker on the booking's day and, on confirm, moves both window bounds
     * to the chosen day through updateBooking.
     */
    fun showDayPicker(fragmentManager: FragmentManager, productType: ProductType) {
        val datePickerBuilder = MaterialDatePicker.Builder.datePicker()
        // The picker works in UTC midnight millis, so the rooftop-local date is re-expressed as
        // UTC midnight of that same date to highlight the right day.
        datePickerBuilder.setSelection(
            booking.bookingWindowStartMs.setTimeZoneToRooftop()?.toLocalDate()?.toDateTimeAtStartOfDay(DateTimeZone.UTC)?.millis
                ?: earliestAvailableDay.toDateTimeAtStartOfDay(DateTimeZone.UTC).millis
        )
        // Allowed range runs from the device's today to 18 months ahead, both as UTC midnight.
        datePickerBuilder.setCalendarConstraints(CalendarConstraints.Builder().apply {
            setStart(LocalDate.now().toDateTimeAtStartOfDay(DateTimeZone.UTC).millis)
            setEnd(LocalDate.now().plusMonths(18).toDateTimeAtStartOfDay(DateTimeZone.UTC).millis)
            // Rejects days before today, comparing on the same UTC midnight scale the picker uses
            // for its millis.
            setValidator(object : CalendarConstraints.DateValidator {
                // The Parcelable members write nothing.
                override fun describeContents() = 0
                override fun writeToParcel(p0: Parcel?, p1: Int) = Unit

                override fun isValid(date: Long): Boolean {
                    return date >= LocalDate.now().toDateTimeAtStartOfDay(DateTimeZone.UTC).millis
                }
            })
        }.build())

        val datePicker = datePickerBuilder.build()
        // Runs only when the user confirms a date.
        datePicker.addOnPositiveButtonClickListener(
            MaterialPickerOnPositiveButtonClickListener<Long> { selection ->
                updateBooking(productType = productType) {
                    // The UTC midnight selection is read back as a plain date, placed in the
                    // rooftop zone and given the booking's existing rooftop-local start time, or
                    // the earliest available start when there is none.
                    it.bookingWindowStartMs = LocalDateTime(selection, DateTimeZone.UTC)
                        ?.toDateTime(ClientPreferences.rooftopTimezone)
                        ?.withTime(it.bookingWindowStartMs?.setTimeZoneToRooftop()?.toLocalTime() ?: earliestAvailableStartTime)
                    // The end keeps its own time of day; with none it becomes earliest start plus
                    // minBookingWindow. Example: no times set, earliest start 9:00 and a 60 minute
                    // window give 9:00 to 10:00 on the chosen day.
                    it.bookingWindowEndMs = LocalDateTime(selection, DateTimeZone.UTC)
                        ?.toDateTime(ClientPreferences.rooftopTimezone)
                        ?.withTime(it.bookingWindowEndMs?.setTimeZoneToRooftop()?.toLocalTime() ?: earliestAvailableStartTime.plusMinutes(minBookingWindow))
                    // Logged inside the edit lambda, so it runs before updateBooking compares the
                    // booking and starts an availability check.
                    Logger.track(
                        "ScheduleFlipChangeDay",
                        "SchedulingGuid" to schedulingGuid,
                        "Date" to it.bookingWindowStartMs.formatDateForAnalytics()
                    )
                }
        })

        datePicker.show(fragmentManager, null)
    }

    /**
     * First of two dialogs: this one picks and checks the start, then opens the end dialog; the
     * booking is only changed when the end dialog is confirmed.
     */
    fun showTimePickerStartTime(context: Context, productType: ProductType) {
        val init = TimePickerDialog(
            context,
            OnTimeSetListener { _, startHour, startMinute ->
                val startDay = booking.bookingWindowStartMs.setTimeZoneToRooftop()?.dayOfWeek ?: earliestAvailableDay.dayOfWeek
                // Uses the rooftop day of the booking's start, or the earliest available day when
                // there is no start yet.
                val isStartTimeOk = isTimeOk(hoursOfOperation, startDay, startHour, startMinute)
                // Negative means later than that day's close minus minBookingWindow. Example:
                // close 18:00 and a 60 minute window turn a 17:30 pick into a request for a time
                // before 17:00.
                if (isStartTimeOk.first < 0) {
                    val snackMessage = context.formattedStrings[R.string.please_choose_a_time_before_x]
                        .invoke(isStartTimeOk.second?.toDateTimeToday().formatTimeShort())
                    snackbarMessage += snackMessage
                    return@OnTimeSetListener
                } else if (isStartTimeOk.first > 0) {
                    // Positive means earlier than open minus minBookingWindow; with open 8:00 and
                    // a 60 minute window, a 6:30 pick asks for a time after 7:00.
                    val snackMessage = context.formattedStrings[R.string.please_choose_a_time_after_x]
                        .invoke(isStartTimeOk.second?.toDateTimeToday().formatTimeShort())
                    snackbarMessage += snackMessage
                    return@OnTimeSetListener
                }
                // Only a start that passed the hours check reaches the end dialog.
                showTimePickerEndTime(context, productType, startHour, startMinute)
            },
            suggestedStartHourOfDay,
            suggestedStartMinuteOfHour,
            DateFormat.is24HourFormat(context)
        )

        init.show()
    }

    /**
     * Writes both bounds only when the end passes the hours check and is not earlier than start
     * plus minBookingWindow.
     */
    private fun showTimePickerEndTime(context: Context, productType: ProductType, startHour: Int, startMinute: Int) {
        // Minimum end and the dialog's initial time. Example: a 9:30 start with a 60 minute window
        // opens at 10:30, and choosing 10:15 asks for a time after 10:30.
        val start = LocalTime(startHour, startMinute).plusMinutes(minBookingWindow)
        val init = TimePickerDialog(
            context,
            OnTimeSetListener { _, endHour, endMinute ->
                updateBooking(productType) {
                    // The end's day comes from the booking's current end, not from the chosen
                    // start, with the earliest available day as fallback.
                    val endDay = it.bookingWindowEndMs.setTimeZoneToRooftop()?.dayOfWeek ?: earliestAvailableDay.dayOfWeek
                    val isEndTimeOk = isTimeOk(hoursOfOperation, endDay, endHour, endMinute)
                    if (isEndTimeOk.first < 0) {
                        val snackMessage = context.formattedStrings[R.string.please_choose_a_time_before_x]
                            .invoke(isEndTimeOk.second?.toDateTimeToday().formatTimeShort())
                        snackbarMessage += snackMessage
                        // Returning from the lambda leaves booking untouched, so updateBooking
                        // only republishes it and starts no availability check.
                        return@updateBooking
                    } else if (isEndTimeOk.first > 0) {
                        val snackMessage = context.formattedStrings[R.string.please_choose_a_time_after_x]
                            .invoke(isEndTimeOk.second?.toDateTimeToday().formatTimeShort())
                        snackbarMessage += snackMessage
                        return@updateBooking
                    }
                    // Compares times of day only, so an end equal to the minimum is accepted.
                    if (start > LocalTime(endHour, endMinute)) {
                        val snackMessage = context.formattedStrings[R.string.please_choose_a_time_after_x]
                            .invoke(start.toDateTimeToday().formatTimeShort())
                        snackbarMessage += snackMessage
                        return@updateBooking
                    }
                    // Keeps the existing date, or the earliest available day at start of day,
                    // passes it through setTimeZoneToRooftop and then sets hour and minute;
                    // seconds and millis of an existing value stay.
                    it.bookingWindowStartMs = (it.bookingWindowStartMs ?: earliestAvailableDay.toDateTimeAtStartOfDay()).setTimeZoneToRooftop()
                        ?.withHourOfDay(startHour)
                        ?.withMinuteOfHour(startMinute)
                    // The end keeps its own date, so start and end are set independently and stay
                    // on different days if they already were.
                    it.bookingWindowEndMs = (it.bookingWindowEndMs ?: earliestAvailableDay.toDateTimeAtStartOfDay()).setTimeZoneToRooftop()
                        ?.withHourOfDay(endHour)
                        ?.withMinuteOfHour(endMinute)
                    Logger.track(
                        "ScheduleFlipChangeTime",
                        "SchedulingGuid" to schedulingGuid,
                        "StartTime" to it.bookingWindowStartMs.formatDateForAnalytics(),
                        "EndTime" to it.bookingWindowEndMs.formatDateForAnalytics()
                    )
                }
            },
            start.hourOfDay,
            start.minuteOfHour,
            DateFormat.is24HourFormat(context)
        )

        init.show()
    }

    // Checks the time against that day's opening hours: 1 with the opening limit, -1 with the closing limit,
    // 0 when the time fits or the day has no hours
    internal fun isTimeOk(hoursOfOperation: HoursOfOperation?, day: Int, hour: Int, minute: Int): Pair<Int, LocalTime?> {
        // The chosen time and both limits are all placed on today's date, so only times of day are
        // compared.
        val selectedTime = LocalTime(hour, minute)
        // A null hoursOfOperation skips every check and ends at 0 to null.
        hoursOfOperation
                ?.let {
            // day follows Joda's numbering, 1 for Monday to 7 for Sunday; any other value falls to
            // else and is accepted, as is a day whose entry is null.
            when (day) {
                // Inside this let, it is the Monday entry, shadowing the HoursOfOperation from the
                // outer let.
                DateTimeConstants.MONDAY -> it.mon?.let {
                    selectedTime.toDateTimeToday()
                            .apply {
                                // Both limits are pulled earlier by minBookingWindow; example:
                                // open 8:00 and close 18:00 with a 60 minute window give 7:00 and
                                // 17:00.
                                val openTime = LocalTime(it.open.hours, it.open.minutes)
                                        .toDateTimeToday()
                                        .minusMinutes(minBookingWindow)
                                val closeTime = LocalTime(it.close.hours, it.close.minutes)
                                        .toDateTimeToday()
                                        .minusMinutes(minBookingWindow)
                                // These returns leave isTimeOk itself because let and apply are
                                // inline; a time equal to either limit matches neither branch and
                                // is accepted.
                                when {
                                    openTime.isAfter(this) ->
                                        return 1 to openTime.toLocalTime()
                                    closeTime.isBefore(this) ->
                                        return -1 to closeTime.toLocalTime()
                                }
                            }
                }
                // The Tuesday to Sunday branches repeat the Monday block with their own entry, so
                // a rule change has to be made in all seven.
                DateTimeConstants.TUESDAY -> it.tue?.let {
                    selectedTime.toDateTimeToday()
                            .apply {
                                val openTime = LocalTime(it.open.hours, it.open.minutes)
                                        .toDateTimeToday()
                                        .minusMinutes(minBookingWindow)
                                val closeTime = LocalTime(it.close.hours, it.close.minutes)
                                        .toDateTimeToday()
                                        .minusMinutes(minBookingWindow)
                                when {
                                    openTime.isAfter(this) ->
                                        return 1 to openTime.toLocalTime()
                                    closeTime.isBefore(this) ->
                                        return -1 to closeTime.toLocalTime()
                                }
                            }
                }
                DateTimeConstants.WEDNESDAY -> it.wed?.let {
                    selectedTime.toDateTimeToday()
                            .apply {
                                val openTime = LocalTime(it.open.hours, it.open.minutes)
                                        .toDateTimeToday()
                                        .minusMinutes(minBookingWindow)
                                val closeTime = LocalTime(it.close.hours, it.close.minutes)
                                        .toDateTimeToday()
                                        .minusMinutes(minBookingWindow)
                                when {
                                    openTime.isAfter(this) ->
                                        return 1 to openTime.toLocalTime()
                                    closeTime.isBefore(this) ->
                                        return -1 to closeTime.toLocalTime()
                                }
                            }
                }
                DateTimeConstants.THURSDAY -> it.thur?.let {
                    selectedTime.toDateTimeToday()
                            .apply {
                                val openTime = LocalTime(it.open.hours, it.open.minutes)
                                        .toDateTimeToday()
                                        .minusMinutes(minBookingWindow)
                                val closeTime = LocalTime(it.close.hours, it.close.minutes)
                                        .toDateTimeToday()
                                        .minusMinutes(minBookingWindow)
                                when {
                                    openTime.isAfter(this) ->
                                        return 1 to openTime.toLocalTime()
                                    closeTime.isBefore(this) ->
                                        return -1 to closeTime.toLocalTime()
                                }
                            }
                }
                DateTimeConstants.FRIDAY -> it.fri?.let {
                    selectedTime.toDateTimeToday()
                            .apply {
                                val openTime = LocalTime(it.open.hours, it.open.minutes)
                                        .toDateTimeToday()
                                        .minusMinutes(minBookingWindow)
                                val closeTime = LocalTime(it.close.hours, it.close.minutes)
                                        .toDateTimeToday()
                                        .minusMinutes(minBookingWindow)
                                when {
                                    openTime.isAfter(this) ->
                                        return 1 to openTime.toLocalTime()
                                    closeTime.isBefore(this) ->
                                        return -1 to closeTime.toLocalTime()
                                }
                            }
                }
                DateTimeConstants.SATURDAY -> it.sat?.let {
                    selectedTime.toDateTimeToday()
                            .apply {
                                val openTime = LocalTime(it.open.hours, it.open.minutes)
                                        .toDateTimeToday()
                                        .minusMinutes(minBookingWindow)
                                val closeTime = LocalTime(it.close.hours, it.close.minutes)
                                        .toDateTimeToday()
                                        .minusMinutes(minBookingWindow)
                                when {
                                    openTime.isAfter(this) -> {
                                        return 1 to openTime.toLocalTime()
                                    }
                                    closeTime.isBefore(this) ->
                                        return -1 to closeTime.toLocalTime()
                                }
                            }
                }
                DateTimeConstants.SUNDAY -> it.sun?.let {
                    selectedTime.toDateTimeToday()
                            .apply {
                                val openTime = LocalTime(it.open.hours, it.open.minutes)
                                        .toDateTimeToday()
                                        .minusMinutes(minBookingWindow)
                                val closeTime = LocalTime(it.close.hours, it.close.minutes)
                                        .toDateTimeToday()
                                        .minusMinutes(minBookingWindow)
                                when {
                                    openTime.isAfter(this) ->
                                        return 1 to openTime.toLocalTime()
                                    closeTime.isBefore(this) ->
                                        return -1 to closeTime.toLocalTime()
                                }
                            }
                }
                else -> null
            }
        }

        // Reached when nothing returned early: no hours, no entry for the day, or a time between
        // the two limits.
        return 0 to null
    }

    /**
     * Fetches the simple rules; unlike the other wrappers it does not go through
     * suspendWithMinTime.
     */
    suspend fun getSimpleRules() = run {
        networkCallActive += true
        val result = ClutchService.getSimpleRules()
        networkCallActive += false
        result
    }

    /**
     * Local edit, unlike the suspend updateBooking below that sends a booking to the server:
     * applies doWork to the shared booking, republishes it and rechecks availability when the
     * address or window moved.
     */
    fun updateBooking(productType: ProductType, doWork: (MvsBooking) -> Unit) {
        // Snapshot taken before the edit so the comparison below sees the old address and bounds.
        val original = booking.copy()
        booking.apply(doWork)
        // Pushed even when doWork changed nothing or returned early.
        liveNewBooking += booking

        // Only these three fields trigger a check; other edits are only republished.
        if (booking.driverAddress != original.driverAddress ||
            booking.bookingWindowStartMs != original.bookingWindowStartMs ||
            booking.bookingWindowEndMs != original.bookingWindowEndMs
        ) {
            // Runs on GlobalScope with the UI dispatcher, so it is not cancelled with the
            // ViewModel and reads booking as it is when the coroutine runs.
            GlobalScope.launch(UI) {
                // RENTAL bookings never get an availability check, so their stored limits keep
                // their defaults or last values.
                if (productType !== ProductType.RENTAL) {
                    checkAddressAvailability(
                            booking = booking,
                            productType = productType)?.let { snackbarMessage += it }
                }
            }
        }
    }

    /**
     * Sends the list of agreed rules and returns the service result.
     */
    suspend fun agreeToRules(agreedToRules: List<String>) = run {
        networkCallActive += true
        val result = suspendWithMinTime { ClutchService.agreeToRules(agreedToRules) }
        networkCallActive += false
        result
    }

    /**
     * Sends the given booking to the server and returns the result; it does not touch the local
     * booking or liveNewBooking.
     */
    suspend fun updateBooking(booking: MvsBooking?) = run {
        networkCallActive += true
        val result = suspendWithMinTime { ClutchService.updateBooking(booking) }
        networkCallActive += false
        result
    }

    /**
     * Creates the booking for the given product type through createMvsBooking and returns the
     * result.
     */
    suspend fun createBooking(
        booking: MvsBooking?,
        productType: ProductType
    ) = run {
        networkCallActive += true
        val result = suspendWithMinTime { ClutchService.createMvsBooking(booking, productType) }
        networkCallActive += false
        result
    }
}
