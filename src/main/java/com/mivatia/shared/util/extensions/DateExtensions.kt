/*
 * Formats Joda date-times for display and builds Material date picker constraints from local
 * dates. Formatting goes through a locale-specific pattern or a Joda style formatter, then
 * optionally adds a short time-zone name when the value's zone differs from the device's. Relative
 * and same-day strings go through Android DateUtils. LocalDates become UTC-midnight milliseconds,
 * which feed both the calendar bounds and the validator built from DateValidators.
 */
package com.mivatia.shared.util.extensions

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import com.mivatia.shared.R
import com.google.android.material.datepicker.CalendarConstraints
import java.util.Locale
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Interval
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.DateTimeFormatterBuilder

/**
 * The receiver is a skeleton, not a pattern: the locale picks the best field order and separators
 * for it.
 */
fun String.toDateFormat(locale: Locale = Locale.getDefault()): DateTimeFormatter =
        DateTimeFormatterBuilder().appendPattern(DateFormat.getBestDateTimePattern(locale, this)).toFormatter()
private fun DateTime?.generateTimeZoneCodeIfDifferent(displayOnDifferentTimeZone: Boolean): String {
    // toLocalDateTime drops the zone and toDate reads the result in the default zone, so the two
    // times match only when both zones share an offset at that instant; e.g. a UTC value on a
    // UTC+2 device differs by two hours and gets a suffix.
    return if (this != null && displayOnDifferentTimeZone && toDate().time != toLocalDateTime().toDate().time)
        " ${chronology.zone.toTimeZone().getDisplayName(false, TimeZone.SHORT)}"
    else
        ""
}
fun DateTime?.format(skeleton: String, displayOnDifferentTimeZone: Boolean = true, locale: Locale = Locale.getDefault()): String? {
    // A null receiver yields null rather than an empty string.
    if (this == null) return null
    return toString(skeleton.toDateFormat(locale)) + generateTimeZoneCodeIfDifferent(displayOnDifferentTimeZone)
}

fun DateTime?.format(formatter: DateTimeFormatter?, displayOnDifferentTimeZone: Boolean = true): String? {
    if (this == null || formatter == null) return null
    return toString(formatter) + generateTimeZoneCodeIfDifferent(displayOnDifferentTimeZone)
}

/**
 * These shorthands use Joda's locale style formatters and keep the default time-zone suffix.
 */
fun DateTime?.formatDateFull()                      = this?.format(DateTimeFormat.fullDate())
fun DateTime?.formatDateLong()                      = this?.format(DateTimeFormat.longDate())
fun DateTime?.formatDateMedium()                    = this?.format(DateTimeFormat.mediumDate())
fun DateTime?.formatDateShort()                     = this?.format(DateTimeFormat.shortDate())
fun DateTime?.formatDateTimeFull()                  = this?.format(DateTimeFormat.fullDateTime())
fun DateTime?.formatDateTimeLong()                  = this?.format(DateTimeFormat.longDateTime())
fun DateTime?.formatDateTimeMedium()                = this?.format(DateTimeFormat.mediumDateTime())
fun DateTime?.formatDateTimeShort()                 = this?.format(DateTimeFormat.shortDateTime())
fun DateTime?.formatTimeFull()                      = this?.format(DateTimeFormat.fullTime())
fun DateTime?.formatTimeLong()                      = this?.format(DateTimeFormat.longTime())
fun DateTime?.formatTimeMedium()                    = this?.format(DateTimeFormat.mediumTime())
fun DateTime?.formatTimeShort()                     = this?.format(DateTimeFormat.shortTime())

/**
 * Using UTC midnight keeps a given date at the same millisecond value whatever the device zone is.
 */
fun LocalDate?.getMillis() = this?.toDateTimeAtStartOfDay(DateTimeZone.UTC)?.millis

/**
 * Shows only the time when the value falls on today's date and the date otherwise.
 */
val DateTime.sameDayShortTime get() =
    DateUtils.formatSameDayTime(
            toDate().time,
            LocalDateTime.now().toDate().time,
            java.text.DateFormat.SHORT,
            java.text.DateFormat.SHORT
    ).toString()

val LocalDateTime.sameDayShortTime get() =
    DateUtils.formatSameDayTime(
            toDate().time,
            LocalDateTime.now().toDate().time,
            java.text.DateFormat.SHORT,
            java.text.DateFormat.SHORT
    ).toString()

fun DateTime.getRelativeString(
        context: Context,
        relativeTo: DateTime = DateTime.now(),
        nowThresholdMillis: Long = 1000 * 61,
        minResolution: Long = DateUtils.MINUTE_IN_MILLIS
): String {
    // Interval requires start not after end, so the earlier of the two values always goes first.
    val interval = if (isBefore(relativeTo)) {
        toInstant()
        relativeTo.toInstant()
        Interval(this, relativeTo)
    } else {
        relativeTo.toInstant()
        toInstant()
        Interval(relativeTo, this)
    }

    // With the defaults, a gap under 61 seconds, including an equal time, returns the "now"
    // string.
    return if(interval.endMillis - interval.startMillis < nowThresholdMillis) {
        context.strings[R.string.now]
    } else {
        if (isBefore(relativeTo))
            // Past values pass (this, relativeTo) for an "ago" phrase; future values swap back to
            // (this, relativeTo) order via end and start for an "in" phrase. E.g. five minutes
            // before gives 300000 ms, above the threshold.
            DateUtils.getRelativeTimeSpanString(interval.startMillis, interval.endMillis, minResolution).toString()
        else
            DateUtils.getRelativeTimeSpanString(interval.endMillis, interval.startMillis, minResolution).toString()
    }
}

fun CalendarConstraints.Builder.standard(
        startDateTimeMillisUtc: Long? = null,
        minDate: LocalDate? = null,
        maxDate: LocalDate? = null
): CalendarConstraints.Builder {

    val minDateMillisUtc = minDate.getMillis()
    val maxDateMillisUtc = maxDate.getMillis()

    minDateMillisUtc?.let { setStart(it) }
    maxDateMillisUtc?.let { setEnd(it) }

    startDateTimeMillisUtc?.let {
        // The calendar opens at the given time only if it is not before the minimum bound, with 0L
        // as the fallback passed to orElse when minDate is null.
        if(it >= minDateMillisUtc.orElse(0L))
            setOpenAt(it)
    }

    // The same LocalDates used for start and end drive the validator, so disabled days match the
    // bounds.
    setValidator(
            DateValidators.betweenDates(
                    minDate,
                    maxDate
            )
    )

    return this
}
