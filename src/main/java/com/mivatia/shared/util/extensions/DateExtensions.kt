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
 * Picks the locale's own field order for the skeleton. For example, "MMMd" gives "MMM d" in US
 * English.
 */
fun String.toDateFormat(locale: Locale = Locale.getDefault()): DateTimeFormatter =
        DateTimeFormatterBuilder().F(DateFormat.getBestDateTimePattern(locale, this)).f0()
/**
 * Empty unless the receiver is non-null and displayOnDifferentTimeZone is set, so the suffix is
 * opt-out per call.
 */
private fun DateTime?.generateTimeZoneCodeIfDifferent(displayOnDifferentTimeZone: Boolean): String {
    return if (this != null && displayOnDifferentTimeZone && i().time != X().G().time)
        " ${e().q().G().getDisplayName(false, TimeZone.SHORT)}"
    else
        ""
}
/**
 * Returns null for a null receiver. Otherwise the short zone name, if any, follows the formatted
 * text after a space.
 */
fun DateTime?.format(skeleton: String, displayOnDifferentTimeZone: Boolean = true, locale: Locale = Locale.getDefault()): String? {
    if (this == null) return null
    return n(skeleton.toDateFormat(locale)) + generateTimeZoneCodeIfDifferent(displayOnDifferentTimeZone)
}

/**
 * Returns null if either the receiver or the formatter is null.
 */
fun DateTime?.format(formatter: DateTimeFormatter?, displayOnDifferentTimeZone: Boolean = true): String? {
    if (this == null || formatter == null) return null
    return n(formatter) + generateTimeZoneCodeIfDifferent(displayOnDifferentTimeZone)
}

fun DateTime?.formatDateFull()                      = this?.format(DateTimeFormat.f())
fun DateTime?.formatDateLong()                      = this?.format(DateTimeFormat.j())
fun DateTime?.formatDateMedium()                    = this?.format(DateTimeFormat.m())
fun DateTime?.formatDateShort()                     = this?.format(DateTimeFormat.r())
fun DateTime?.formatDateTimeFull()                  = this?.format(DateTimeFormat.g())
fun DateTime?.formatDateTimeLong()                  = this?.format(DateTimeFormat.k())
fun DateTime?.formatDateTimeMedium()                = this?.format(DateTimeFormat.n())
fun DateTime?.formatDateTimeShort()                 = this?.format(DateTimeFormat.s())
fun DateTime?.formatTimeFull()                      = this?.format(DateTimeFormat.h())
fun DateTime?.formatTimeLong()                      = this?.format(DateTimeFormat.l())
fun DateTime?.formatTimeMedium()                    = this?.format(DateTimeFormat.o())
fun DateTime?.formatTimeShort()                     = this?.format(DateTimeFormat.t())

/**
 * A null date gives null, which DateValidators reads as no bound.
 */
fun LocalDate?.getMillis() = this?.K(DateTimeZone.a)?.c()

/**
 * formatSameDayTime shows only the time when the value falls on today, otherwise only the date,
 * both in SHORT style.
 */
val DateTime.sameDayShortTime get() =
    DateUtils.formatSameDayTime(
            i().time,
            LocalDateTime.C().G().time,
            java.text.DateFormat.SHORT,
            java.text.DateFormat.SHORT
    ).toString()

val LocalDateTime.sameDayShortTime get() =
    DateUtils.formatSameDayTime(
            G().time,
            LocalDateTime.C().G().time,
            java.text.DateFormat.SHORT,
            java.text.DateFormat.SHORT
    ).toString()

fun DateTime.getRelativeString(
        context: Context,
        relativeTo: DateTime = DateTime.J(),
        nowThresholdMillis: Long = 1000 * 61,
        minResolution: Long = DateUtils.MINUTE_IN_MILLIS
): String {
    val interval = if (v0(relativeTo)) {
        T()
        relativeTo.T()
        Interval(this, relativeTo)
    } else {
        relativeTo.T()
        T()
        Interval(relativeTo, this)
    }

    return if(interval.b() - interval.a() < nowThresholdMillis) {
        context.strings[R.string.now]
    } else {
        if (v0(relativeTo))
            DateUtils.getRelativeTimeSpanString(interval.a(), interval.b(), minResolution).toString()
        else
            DateUtils.getRelativeTimeSpanString(interval.b(), interval.a(), minResolution).toString()
    }
}

fun CalendarConstraints.Builder.standard(
        startDateTimeMillisUtc: Long? = null,
        minDate: LocalDate? = null,
        maxDate: LocalDate? = null
): CalendarConstraints.Builder {

    val minDateMillisUtc = minDate?.J()?.i()?.time
    val maxDateMillisUtc = maxDate?.J()?.i()?.time

    minDateMillisUtc?.let { d(it) }
    maxDateMillisUtc?.let { b(it) }

    // A start time is kept only when it is not before minDate, or not before 0 when there is no
    // minDate. Otherwise it is dropped.
    startDateTimeMillisUtc?.let {
        if(it >= minDateMillisUtc.orElse(0L))
            c(it)
    }

    e(
            DateValidators.betweenDates(
                    minDate,
                    maxDate
            )
    )

    return this
}
