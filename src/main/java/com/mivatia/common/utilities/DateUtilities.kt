/*
 * Converts between compact timestamp strings, epoch values and java.util.Calendar objects, and
 * turns them into display labels such as today, tomorrow, weekday names or month-day dates. Every
 * pattern is a shared top-level SimpleDateFormat fixed to Locale.US, so month and day names stay
 * English whatever the device language. dateTime, dateTimeMilli and getFlipTime add the offset
 * from PreferenceHelper.Factory.getTimeZoneDiff() as milliseconds after parsing, and their results
 * then flow into the labelling functions. The setter-style Calendar extensions change their
 * receiver and return it so calls chain, and the day counters in difference and dateDifference
 * also move the value they count from.
 */
package com.mivatia.common.utilities

import com.mivatia.common.R
import com.mivatia.common.utilities.preferences.PreferenceHelper
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

//------------------------------------------------------------------------------------------------------------------------------------------------
// Dates
private val standardDateFormat: SimpleDateFormat = SimpleDateFormat("EEEE, MMMM d", Locale.US)
/**
 * Used by getFlipDates for dates other than today or yesterday, for example "June 3, 2024".
 */
private val userDateFormat: SimpleDateFormat = SimpleDateFormat("MMMM d, yyyy", Locale.US)
private val simpleDateFormat: SimpleDateFormat = SimpleDateFormat("MMMM d", Locale.US)
private val monthDaySlashesFormat:SimpleDateFormat = SimpleDateFormat("MM/dd", Locale.US)
/**
 * The quoted 'Today' and 'Tomorrow' are pattern literals, so these prefixes are always English,
 * unlike basicDate and formattedTimeMilli, which take their words from string resources.
 */
private val todayDateFormat = SimpleDateFormat("'Today', MMMM d", Locale.US)
private val tomorrowDateFormat = SimpleDateFormat("'Tomorrow', MMMM d", Locale.US)

private val timeFormat = SimpleDateFormat("h:mm a", Locale.US)

/**
 * The trailing Z reads and writes a numeric offset such as -0500, so a parsed string gives an
 * absolute instant whatever the device zone is.
 */
private val dateTimeFormat : SimpleDateFormat = SimpleDateFormat("yyyyMMdd'T'HHmmssZ", Locale.US)
/**
 * Without an offset, strings are read and written in the default time zone this formatter was
 * created with; asScheduleTime and fromSimpleTime both use it, so their output and input match.
 */
private val dateTimeFormatNoTimeZone : SimpleDateFormat = SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US)

private val millisecondDateTimeFormat : SimpleDateFormat = SimpleDateFormat("yyyyMMdd'T'HHmmss.SSSZ", Locale.US)

private val dayFormat : SimpleDateFormat = SimpleDateFormat("EEE MMM d, h:mm a", Locale.US)
private val dayFormatYear : SimpleDateFormat = SimpleDateFormat("EEE MMM d, yyyy, h:mm a", Locale.US)
private val dayOnlyFormat : SimpleDateFormat = SimpleDateFormat("EEE", Locale.US)

private val graphDisplayFormat: SimpleDateFormat = SimpleDateFormat("MMM dd", Locale.US)

/**
 * Changes the receiver itself and returns it, so any Calendar passed here is moved; the other
 * setters below (day, hour, minute, second, milli, month, year) follow the same pattern so they
 * can be chained.
 */
fun Calendar.addDays(days:Int):Calendar {
  add(Calendar.DATE, days)
  return this
}

fun Calendar.asScheduleTime(): String {
  val pattern = dateTimeFormatNoTimeZone
  return pattern.format(time)
}

fun Calendar.day(day:Int):Calendar {
  set(Calendar.DAY_OF_MONTH, day)
  return this
}

fun Calendar.day(): Int {
  return get(Calendar.DAY_OF_MONTH)
}

/**
 * With showDayOfWeek false the result is always the standard form, for example "Monday, June 3";
 * with it true, a date that falls today or tomorrow gets the literal prefix instead of the
 * weekday.
 */
fun Calendar.formatted(showDayOfWeek: Boolean = false) : String {
  if (showDayOfWeek) {
    if (isTomorrow())
      return tomorrowDateFormat.format(time)
    if (isToday())
      return todayDateFormat.format(time)
  }
  return standardDateFormat.format(time)
}

fun Calendar.formattedTime(): String {
  val pattern = timeFormat
  return pattern.format(time)
}

fun Calendar.hour(hour:Int):Calendar {
  set(Calendar.HOUR_OF_DAY, hour)
  return this
}

fun Calendar.hour(): Int {
  return get(Calendar.HOUR_OF_DAY)
}

fun Calendar.milli(): Int {
  return get(Calendar.MILLISECOND)
}

/**
 * Only the date moves and the hour is kept: at 22:00, maxHour(20) gives 22:00 on the next day,
 * while at exactly 20:00 the calendar stays unchanged.
 */
fun Calendar.maxHour(hour: Int):Calendar {
  if (this.hour() > hour) this.addDays(1)
  return this
}

/**
 * A null receiver yields the current time in milliseconds instead of failing.
 */
fun Calendar?.milliLong(): Long {
  val c:Calendar = if (null == this) Calendar.getInstance()
  else this
  return c.timeInMillis
}

fun Calendar.milli(millisecond:Int):Calendar {
  set(Calendar.MILLISECOND, millisecond)
  return this
}

fun Calendar.milliString(): String {
  val pattern = millisecondDateTimeFormat
  return pattern.format(time)
}

fun Calendar.minute(): Int {
  return get(Calendar.MINUTE)
}

fun Calendar.minute(minute:Int):Calendar {
  set(Calendar.MINUTE, minute)
  return this
}

fun Calendar.month(): Int {
  return get(Calendar.MONTH)
}

fun Calendar.month(month:Int):Calendar {
  set(Calendar.MONTH, month)
  return this
}

fun Calendar.second(): Int {
  return get(Calendar.SECOND)
}

fun Calendar.second(second:Int):Calendar {
  set(Calendar.SECOND, second)
  return this
}

fun Calendar.year(): Int {
  return get(Calendar.YEAR)
}

fun Calendar.year(year:Int):Calendar {
  set(Calendar.YEAR, year)
  return this
}

/**
 * The receiver itself is moved one day ahead and returned. wasToday is read before the move, and
 * the hour is read after it, which is safe because adding days keeps the hour. Without endTime,
 * today at 10:00 gives tomorrow at 12:00, and any other start gives 9:00. With endTime at 18:00
 * today the result is 20:00 tomorrow, at 21:00 it keeps 21:00, and otherwise it is 17:00.
 */
fun Calendar.nextBookingTime(endTime: Calendar? = null, cutoffHour: Int = 15, hoursAhead: Int = 2): Calendar {
  val wasToday = isToday()
  val dateTime = this.addDays(1)
  val currentHour = if (endTime != null) endTime.hour() else hour()

  // when(null) matches the branch whose value equals null, so the first branch runs only when
  // endTime is missing.
  when (null) {
    endTime -> {
      val hour = if (wasToday && currentHour >= 9) currentHour + 2 else 9
      dateTime.hour(hour).minute(0).second(0).milli(0)
    }

    else -> {
      val hour = when (wasToday && currentHour > 15) {
        true -> if (currentHour <= 20) currentHour + 2 else currentHour
        else -> 17
      }
      dateTime.hour(hour).minute(0).second(0).milli(0)
    }
  }
  return dateTime
}

val today: Calendar get() {
  val c: Calendar = Calendar.getInstance()
  c.time = Date()
  c.set(Calendar.HOUR_OF_DAY, 0)
  c.set(Calendar.MINUTE, 0)
  c.set(Calendar.SECOND, 0)
  c.set(Calendar.MILLISECOND, 0)

  return c
}

/**
 * Midnight of the current day when today is Sunday; otherwise the loop steps back one day at a
 * time, so a Wednesday gives the Sunday three days earlier, and seven steps always reach a Sunday.
 */
val lastSunday: Calendar get() {
  val c: Calendar = Calendar.getInstance()
  c.time = Date()
  c.set(Calendar.HOUR_OF_DAY, 0)
  c.set(Calendar.MINUTE, 0)
  c.set(Calendar.SECOND, 0)
  c.set(Calendar.MILLISECOND, 0)
  if (c[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY) return c
  for (i in 0..6) {
    c.add(Calendar.DATE, -1)
    if (c[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY) return c
  }
  return c
}

fun Long?.dateTimeLong(): Calendar {
  val parseCalendar = Calendar.getInstance()

  try {
    parseCalendar.timeInMillis = this!!
  }
  catch (e: Exception) {
    // A missing value leaves the current time
  }

  return parseCalendar
}

//------------------------------------------------------------------------------------------------------------------------------------------------
// String
fun String?.dateTime(fallback: Calendar = Calendar.getInstance()): Calendar {
  val parseCalendar = Calendar.getInstance()
  if (this == null) return parseCalendar

  try {
    val timeDiff = PreferenceHelper.Factory.getTimeZoneDiff()
    parseCalendar.time = dateTimeFormat.parse(this)
    parseCalendar.add(Calendar.MILLISECOND, timeDiff)
  }
  catch (e: Exception) {
    return fallback
  }

  return parseCalendar
}

/**
 * Null, empty or unparseable input all give null, which lets formattedTimeMilli fall through to
 * its secondary string.
 */
fun String?.dateTimeMilli(): Calendar? {
  if (this.isNullOrEmpty()) return null
  val c = Calendar.getInstance()

  try {
    val timeDiff = PreferenceHelper.Factory.getTimeZoneDiff()
    c.time = millisecondDateTimeFormat.parse(this)
    c.add(Calendar.MILLISECOND, timeDiff)
  }
  catch (e: Exception) {
    return null
  }

  return c
}

fun String?.formattedDate(dayOfWeek:Boolean = false) : String {
  return dateTime().formatted(dayOfWeek)
}

/**
 * An unparseable string falls back to the current time through dateTime, so the label shows the
 * time now instead of failing.
 */
fun String.formattedTime(): String {
  return timeFormat.format(dateTime().time)
}

fun String?.formattedTimeMilli(secondary:String? = null): String {
  // The primary string is tried first, then secondary; if neither parses, the result is an empty
  // string.
  val c = dateTimeMilli() ?: secondary.dateTimeMilli() ?: return ""
  // The order matters because isWeek is also true for today and tomorrow. If today is the 10th,
  // the 16th of the same month shows its weekday, while the 20th shows "MM/dd"; each label puts
  // the time on a second line.
  return when {
    c.isToday() -> timeFormat.format(c.time)
    c.isTomorrow() -> R.string.tomorrow.stringRes() + "\n" + timeFormat.format(c.time)
    c.isWeek() -> {
      "${dayOnlyFormat.format(c.time)}\n" + timeFormat.format(c.time)
    }
    else -> monthDaySlashesFormat.format(c.time) + "\n" + timeFormat.format(c.time)
  }
}

/**
 * The seconds and milliseconds of the parsed time are cleared; a string that does not fit the
 * pattern throws ParseException to the caller.
 */
@Throws(ParseException::class)
fun String.fromScheduleTime(): Calendar {
  val date = dateTimeFormat.parse(this)
  val c = Calendar.getInstance()
  return c.withTime(date)
    .second(0)
    .milli(0)
}

@Throws(ParseException::class)
fun String.fromSimpleTime(): Calendar {
  val date = dateTimeFormatNoTimeZone.parse(this)
  val c = Calendar.getInstance()
  return c.withTime(date)
    .second(0)
    .milli(0)
}

fun String?.basicDate(showDayOfWeek: Boolean = false): String? {
  return when {
    isEmpty() -> null
    else -> dateTime().basicDate(showDayOfWeek)
  }
}

/**
 * @return Timestamp in seconds formatted as "MMM dd"
 */
fun String.monthDay(): String{
  // The receiver is read as whole seconds and scaled to milliseconds; a string that is not a
  // number gives an empty result.
  try {
    val timeStamp = toLong() * 1000L
    val offset = TimeZone.getTimeZone("UTC").rawOffset*3600000000L - TimeZone.getDefault().rawOffset
    val transportationDate = Date(timeStamp + offset)
    val now = graphDisplayFormat.format(transportationDate)
    return now
  }catch (ex: Exception){
    return ""
  }
}

/**
 * @param minValue Number of seconds
 * @param maxValue Number of seconds
 * @return diff in days
 */
fun graphDateDifference(minValue:String, maxValue:String): Int {
  // Both values are converted in the same way as monthDay and then counted by dateDifference; -1
  // can mean either a parse failure or that min is after max.
  try{
    val minTransportationDate = Date(minValue.toLong() * 1000L + (TimeZone.getTimeZone("UTC").rawOffset*3600000000L - TimeZone.getDefault().rawOffset))

    val maxTransportationDate = Date((maxValue.toLong() * 1000L) + (TimeZone.getTimeZone("UTC").rawOffset*3600000000L - TimeZone.getDefault().rawOffset))
    return dateDifference(minTransportationDate, maxTransportationDate).toInt()

  }catch (e: Exception){
    return -1
  }
}

/**
 * minDate is advanced in place one day at a time, so the Date passed in is changed. Partial days
 * round up: 0 ms to 25 hours steps twice and returns 2. Equal dates, or either date null, give 0.
 */
fun dateDifference(minDate: Date?, maxDate: Date?):Long {
  var count = 0L
  if (minDate != null && maxDate != null) {
    if (minDate.after(maxDate)) {
      return -1
    }
    while (minDate.before(maxDate)) {
      val dayLength = 1000 * 60 * 60 * 24
      minDate.time = minDate.time + dayLength
      count++
    }
  }
  return count
}

//------------------------------------------------------------------------------------------------------------------------------------------------
// Date
fun Calendar?.difference(date: String?) : Long {
  val parsed: Date? = try {
    if (date.isEmpty()) null else dateTimeFormat.parse(date)
  } catch (e: ParseException) {
    return 0L
  }
  // The target date is cut to midnight but the receiver is not, so a receiver at 9:00 today
  // against a date of tomorrow gives 1. An empty string keeps the current time before truncation,
  // and only a ParseException gives 0.
  return difference(Calendar.getInstance().withTime(parsed).hour(0).minute(0).second(0).milli(0))
}

/**
 * Both dates and now are cut to midnight so that Calendar equality compares days only. A missing
 * start gives no start label and no separator, and a missing end is shown as today, so a start of
 * yesterday with no end gives "YESTERDAY - TODAY". A ParseException returns null.
 */
fun getFlipDates(a: String?, b: String?): String? {
  var finalString: String?

  try {
    val dealTime: Date? = if (a.isEmpty()) null else dateTimeFormat.parse(a)
    val buybackTime: Date? = if (b.isEmpty()) null else dateTimeFormat.parse(b)
    val dealCal = Calendar.getInstance()
    val buybackCal = Calendar.getInstance()
    val currentCal = Calendar.getInstance()

    if (null != dealTime) {
      dealCal.time = dealTime
      dealCal[Calendar.HOUR_OF_DAY] = 0
      dealCal[Calendar.MINUTE] = 0
      dealCal[Calendar.SECOND] = 0
      dealCal[Calendar.MILLISECOND] = 0
    }

    if (null != buybackTime) {
      buybackCal.time = buybackTime
      buybackCal[Calendar.HOUR_OF_DAY] = 0
      buybackCal[Calendar.MINUTE] = 0
      buybackCal[Calendar.SECOND] = 0
      buybackCal[Calendar.MILLISECOND] = 0
    }

    currentCal.time = Date()
    currentCal[Calendar.HOUR_OF_DAY] = 0
    currentCal[Calendar.MINUTE] = 0
    currentCal[Calendar.SECOND] = 0
    currentCal[Calendar.MILLISECOND] = 0

    val yesterdayCal = Calendar.getInstance()
    yesterdayCal.time = currentCal.time
    yesterdayCal.add(Calendar.DATE, -1)
    val dealStartString: String
    dealStartString = when {
      dealTime == null -> ""
      currentCal == dealCal -> R.string.today.stringRes().uppercase(Locale.getDefault())
      yesterdayCal == dealCal -> R.string.yesterday.stringRes().uppercase(Locale.getDefault())
      else -> userDateFormat.format(dealTime)
    }
    val dealEndString = when {
      buybackTime == null -> R.string.today.stringRes().uppercase(Locale.getDefault())
      currentCal == buybackCal -> R.string.today.stringRes().uppercase(Locale.getDefault())
      yesterdayCal == buybackCal -> R.string.yesterday.stringRes().uppercase(Locale.getDefault())
      else -> userDateFormat.format(buybackTime)
    }

    val connector = if (dealTime != null) " - " else ""

    finalString = dealStartString + connector + dealEndString
  } catch (e: ParseException) {
    e.printStackTrace()
    finalString = null
  }

  return finalString
}

/**
 * If either string is empty the result is an empty string, and a ParseException returns null. Both
 * times are shifted by the time-zone difference before the deal's day is compared to today and
 * tomorrow. A deal tomorrow gives "TOMORROW, 9:00 AM - 11:00 AM" followed by the zone
 * abbreviation; any other day shows the start weekday and date, adding the year only when it
 * differs from the current one.
 */
fun getFlipTime(a: String?, b: String?): String? {
  return try {
    val timeZoneDiff  = PreferenceHelper.Factory.getTimeZoneDiff()
    if (a.isEmpty() || b.isEmpty()) {
      return ""
    }
    val dealTime: Date = dateTimeFormat.parse(a)
    val buybackTime: Date = dateTimeFormat.parse(b)
    dealTime.time = dealTime.time + timeZoneDiff
    buybackTime.time = buybackTime.time + timeZoneDiff

    val dealCal = Calendar.getInstance().withTime(dealTime).hour(0).minute(0).second(0).milli(0)
    val currentCal = Calendar.getInstance().withTime(Date()).hour(0).minute(0).second(0).milli(0)


    val isDealToday = dealCal == currentCal

    val nextDayCal = Calendar.getInstance().withTime(currentCal.time).addDays(1)
    val isDealTomorrow = dealCal == nextDayCal
    val calendar = Calendar.getInstance().withTime(dealTime)

    val tzAbbreviation = PreferenceHelper.Factory.getTimeZoneAbbreviation(calendar)

    // The tomorrow check comes first, although the two cases cannot both be true.
    when {
      isDealTomorrow -> "${R.string.tomorrow.stringRes().uppercase(Locale.getDefault())}, ${timeFormat.format(dealTime)} - " +
        "${timeFormat.format(buybackTime)}$tzAbbreviation"
      isDealToday -> "${R.string.today.stringRes().uppercase(Locale.getDefault())}, ${timeFormat.format(dealTime)} - " +
        "${timeFormat.format(buybackTime)}$tzAbbreviation"
      else -> {
        val dateString = when (dealCal.isSameYear(currentCal)) {
          true -> dayFormat.format(dealTime).uppercase(Locale.getDefault())
          else -> dayFormatYear.format(dealTime).uppercase(Locale.getDefault())

        }
        "$dateString - ${timeFormat.format(buybackTime)}$tzAbbreviation"
      }
    }
  } catch (e: ParseException) {
    e.printStackTrace()
    null
  }
}

//------------------------------------------------------------------------------------------------------------------------------------------------
// Calendar
fun Calendar.basicDate(showDayOfWeek: Boolean = false) : String {
  if (showDayOfWeek) {
    if (isTomorrow())         return R.string.tomorrow.stringRes()
    if (isToday())            return R.string.today.stringRes()
  }

  return simpleDateFormat.format(time)
}

/**
 * A null date leaves the calendar unchanged, so chains such as withTime(parsed).hour(0) still run
 * on the current time.
 */
fun Calendar.withTime(date: Date?): Calendar {
  if (null != date) time = date
  return this
}

/**
 * Null on either side gives 0, and a receiver later than cal gives -1. The receiver is advanced
 * one day per step until it is no longer before cal, so the caller's calendar ends at or past cal,
 * and partial days round up.
 */
fun Calendar?.difference(cal: Calendar?) : Long {
  if (null == this || null == cal) return 0L
  if (after(cal)) return -1
  var cnt = 0L
  val max = cal as Calendar
  while (before(max)) {
    this.add(Calendar.DATE, 1)
    cnt++
  }
  return cnt
}

/**
 * Positive when cal is later than the receiver; null on either side gives 0.
 */
fun Calendar?.timeDifference(cal: Calendar?): Long {
  if (null == this || null == cal) return 0L
  return cal.timeInMillis - this.timeInMillis
}

/**
 * Two nulls count as the same year, while a single null does not; isSameDay below treats any null
 * as false.
 */
fun Calendar?.isSameYear(cal : Calendar?): Boolean {
  return when {
    this == null && cal == null -> true
    this == null || cal == null -> false
    else -> this.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
  }
}

fun Calendar?.isSameDay(cal: Calendar?) : Boolean {
  return when {
    this == null || cal == null -> false
    else -> this.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
      && this.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
      && this.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH)
  }
}

/**
 * The receiver's own fields, in its own zone, are compared against a fresh calendar for the
 * current moment.
 */
fun Calendar?.isToday() : Boolean {
  val today: Calendar = Calendar.getInstance()
  return when {
    this == null -> false
    else  -> day() == today.day()
      && month()  == today.month()
      && year()   == today.year()
  }
}

fun Calendar?.isTomorrow() : Boolean {
  val today: Calendar = Calendar.getInstance()
  val tomorrow:Calendar = today.addDays(1)
  return when {
    this == null -> false
    else  -> day()   == tomorrow.day()
      && month()  == tomorrow.month()
      && year()   == tomorrow.year()
  }
}

/**
 * True when the day of month is not after the one six days from now, within that same month and year.
 */
fun Calendar?.isWeek() : Boolean {
  // Near a month end the six-day mark falls in the next month, so the month test fails: on the
  // 28th of a 30-day month, the 4th of next month matches, but the 29th of this month does not.
  if (this == null) return false
  val currentDate: Calendar = Calendar.getInstance().addDays(6)

  return when {
    this.get(Calendar.DAY_OF_MONTH) <= currentDate.get(Calendar.DAY_OF_MONTH)
      && this.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)
      && this.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR) -> true
    else -> false
  }
}
