/*
 * Extension helpers for strings and string resources: formatting resource text, phone, comma and
 * separated strings, null-tolerant comparisons, padding and casing, simple validators, clipboard
 * copy and debug-only random test data. Several functions rely on one another. Most importantly,
 * when a String? receiver here calls isEmpty(), it resolves to the nullable isEmpty extension near
 * the end, which treats null like an empty string. The functions keep no state, and those reading
 * resources go through a top-level resources value.
 */
package com.mivatia.common.utilities

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned

import androidx.annotation.StringRes

import com.mivatia.common.BuildConfig
import com.mivatia.common.R

import java.util.Random

/**
 * @param arguments arguments to format the string with
 * **/
@Deprecated("", ReplaceWith("stringRes(integer)"))
fun @receiver:StringRes Int.stringRes(vararg arguments: Any): String {
  // Arguments are applied with String.format only when some are passed, so text holding a literal
  // percent sign comes back unchanged when no arguments are given.
  var string = resources.getString(this)
  if (arguments.isNotEmpty()) string = String.format(string, *arguments)
  return string
}

@Deprecated("", ReplaceWith("stringRes(integer)"))
fun @receiver:StringRes Int?.stringRes(vararg arguments: Any): String? {
  // Only positive ids are looked up; null, zero or negative ids give null.
  this?.takeIf { it > 0 }?.let {
    var string = resources.getString(it)
    if (arguments.isNotEmpty()) string = String.format(string, *arguments)
    return string
  }
  return null
}

fun String?.addToClipboard(c: Context): Boolean {
  return with(this) {
    // This isEmpty is the nullable extension below, so null and "" both return false without
    // touching the clipboard.
    if (!isEmpty()) {
      val clipboard = c.getSystemService(android.content.Context.CLIPBOARD_SERVICE)
      val clip = android.content.ClipData.newPlainText("simple text", this)
      // Returns false when the service cannot be cast to ClipboardManager, and true once the clip
      // is set.
      return@with (clipboard as? android.content.ClipboardManager)?.run {
        setPrimaryClip(clip)
        true
      } ?: false
    } else false
  }
}

fun String?.asPhone(): String {
  // Drops a leading "+" and then a leading "1" before splitting into 3-3-rest groups, e.g.
  // "+15551234567" becomes "5551234567" and then "555-123-4567".
  if (isEmpty()) return ""
  var phone = this
  if (phone?.startsWith("+") == true) phone = phone.substring(1)
  if (phone?.startsWith("1") == true) phone = phone.substring(1)
  return "${phone?.substring(0, 3)}-${phone?.substring(3, 6)}-${phone?.substring(6)}"
}

/**
 * Removes parentheses, spaces and hyphens, so "(555) 123-4567" becomes "5551234567".
 */
fun String?.asRawPhone(): String = if (isEmpty()) "" else this!!.replace("[() -]".toRegex(), "")

/**
 * Two nulls or two empty strings are not counted as equal here.
 */
fun String?.areNotEmptyAndEqual(y: String?) = !isNullOrEmpty() && !y.isNullOrEmpty() && this == y

@Deprecated("String extensions")
fun String?.asInt(): Int? {
  if (isNullOrEmpty()) return null
  return try {
    this.toInt()
  } catch (e: Exception) {
    null
  }
}

fun String.fromHtml(): Spanned = if (Build.VERSION.SDK_INT >= 24) Html.fromHtml(this, 0) else Html.fromHtml(this)

/**
 * @param defaultValue Returned if the list is null or empty
 * **/
fun List<String?>?.getCommaString(defaultValue: String = ""): String {
  with(StringBuilder()) {
    this@getCommaString?.forEach {
      // Null, empty and any casing of "null" are skipped, and a comma is written only before the
      // second and later kept items, e.g. ["a", null, "NULL", "b"] gives "a,b".
      if (!(it.isNullOrEmpty() || "null".equals(it, true))) {
        append(if (isNotEmpty()) "," else "")
        append(it)
      }
    }
    // The default is also returned when every item was skipped.
    return if (isNotEmpty()) this.toString() else defaultValue
  }
}

/**
 * @param defaultValue Returned only if the list is null
 * **/
fun commaString(list: List<Any?>?, defaultValue: String = ""): String {
  val sb = StringBuilder()
  if (list == null) return defaultValue
  // Unlike getCommaString, nulls are kept and written as "null", e.g. [1, null] gives "1,null"; an
  // empty list gives "" rather than the default.
  list.forEach {
    sb.append(it?.toString())
    sb.append(",")
  }
  // drop the trailing separator
  if (sb.isNotEmpty() && sb.endsWith(",")) sb.deleteCharAt(sb.length - 1)
  return sb.toString()
}

@Deprecated("String extensions")
fun getSpacedString(vararg params: String?) = getSeparatedString(" ", *params)

fun String?.betterEqual(y: String?, ignoreCase: Boolean = false) =
    when {
      this == null && y == null -> true
      this != null && y != null -> {
        when {
          // Two empty strings match, but null never matches "", and the case flag only matters
          // when both sides have text.
          this.isEmpty() && y.isEmpty() -> true
          this.isNotEmpty() && y.isNotEmpty() -> this.equals(y, ignoreCase)
          else -> false
        }
      }
      else -> false
    }

fun String?.betterLetterMatch(other: String?): Boolean {
  // Spaces, tabs and newlines are stripped before a case-insensitive comparison, so "Ab c" matches
  // "abC".
  val x = this?.replace(" ", "")?.replace("\t", "")?.replace("\n", "")
  val y = other?.replace(" ", "")?.replace("\t", "")?.replace("\n", "")
  return x.betterEqual(y, true)
}

@Deprecated("Use getString(?)", ReplaceWith("this?.run { if(!isNullOrEmpty() && \"null\" != this) this else null}"))
fun String?.emptyNull() = if (isNullOrEmpty() || "null" == this) null else this

@Deprecated("Random names", ReplaceWith("/* removed */"))
fun generateFirstName(): String? {
  // Outside debug builds these generators return an empty string instead of data.
  if (!BuildConfig.DEBUG) return ""
  val names = resources.getStringArray(R.array.first_names)
  return if (names.isNotEmpty()) names[Random().nextInt(names.size)].nameCase() else ""
}

@Deprecated("Random names", ReplaceWith("/* removed */"))
fun generateLastName(): String? {
  if (!BuildConfig.DEBUG) return ""
  val names = resources.getStringArray(R.array.last_names)
  return if (names.isNotEmpty()) names[Random().nextInt(names.size)].nameCase() else ""
}

@Deprecated("Random numbers for testing", ReplaceWith("/* removed */"))
fun generatePhone(): String {
  if (!BuildConfig.DEBUG) return ""
  val r = Random()
  // Each three-digit group starts with a digit from 2 to 9, and the random tails are padded on the
  // right with zeros, e.g. 7 becomes "70", giving the "(NNN) NNN-NNNN" shape that isValidPhone
  // checks for.
  return "(${2 + r.nextInt(8)}${r.nextInt(100).toString().padRight(2, '0')}) ${2 + r.nextInt(8)}${r.nextInt(100).toString().padRight(2, '0')}-${r.nextInt(10000).toString().padRight(4, '0')}"
}

@Deprecated("String extensions")
fun getRangeString(from: String?, to: String?): String = when {
  // Whichever side is null or empty is dropped, so only both present gives "from - to".
  from.isEmpty() -> to ?: String()
  to.isEmpty() -> from ?: String()
  else -> "$from - $to"
}

@Deprecated("String extensions")
fun getSeparatedString(separator: String = " ", vararg params: String?): String {
  with(StringBuilder()) {
    params.forEach {
      if (!(it.isNullOrEmpty() || "null".equals(it, true))) {
        append(if (isNotEmpty()) separator else "")
        append(it)
      }
    }
    return toString()
  }
}

@Deprecated("String extensions", ReplaceWith("orEmpty()"))
fun String?.hasText() = !isNullOrEmpty()

@Deprecated("Use regex or remove", ReplaceWith("/* removed. Use regex */"))
fun CharSequence?.isDigits(): Boolean { return when {
    this != null -> {
      var codePoint = 0
      var i = 0
      // Walks by code point so characters outside the basic plane are tested whole; an empty
      // sequence passes as digits, null does not.
      while (i < this.length) {
        codePoint = Character.codePointAt(this, i)
        if (!Character.isDigit(codePoint)) return false
        i += Character.charCount(codePoint)
      }
      true
    }
    else -> false
}
}

@Deprecated("String extensions", ReplaceWith("!this.isEmpty()"))
fun String?.isEmpty() = isNullOrEmpty()

fun String?.isValidEmail() = !isNullOrEmpty() && android.util.Patterns.EMAIL_ADDRESS.matcher(this!!).matches()

/**
 * Besides the platform phone pattern, the length must be exactly 14, which fits the "(NNN)
 * NNN-NNNN" layout.
 */
@Deprecated("Not sure about number requirements", ReplaceWith("/* removed */"))
fun String?.isValidPhone() = !isNullOrEmpty() && android.util.Patterns.PHONE.matcher(this!!).matches() && this?.length == 14

/**
 * Accepts five digits with an optional four-digit suffix after a space or hyphen, or a
 * letter-digit-letter, optional space, digit-letter-digit code with restricted letters.
 */
fun String?.isValidZipCode() =
    """\d{5}([ -]\d{4})?""".toRegex().let { !isNullOrEmpty() && (this.matches(it) || """[ABCEGHJKLMNPRSTVXY]\d[ABCEGHJ-NPRSTV-Z][ ]?\d[ABCEGHJ-NPRSTV-Z]\d""".toRegex().matches(this!!)) }

/**
 * Returns the last count characters only when the string is longer than count; otherwise the
 * string itself, null included.
 */
@Deprecated("String extensions", ReplaceWith("takeLast(n)"))
fun String?.last(count: Int) = this?.takeIf { it.length > count }?.let { it.substring(it.length - count) } ?: this

@Deprecated("String extensions", ReplaceWith("/* removed */"))
fun String?.nameCase() =
  this?.run {
    when {
      // The first character is uppercased and the rest lowercased, e.g. "mCDONALD" becomes
      // "Mcdonald".
      isEmpty() -> this
      else -> Character.toUpperCase(this[0]).toString() + subSequence(1, this.length).toString().toLowerCase()
    }
  }

@Deprecated("String extensions", ReplaceWith("ifEmpty {  default ?: getString(id) }"))
fun String?.orDefault(default: String? = null, @StringRes id: Int? = null) =
  when {
    // With no receiver text, an id alone gives its string, a default alone gives the default, and
    // both give the resource formatted with the default as its argument; anything else ends as "".
    isEmpty() -> {
      when {
        default.isEmpty() && id != null -> resources.getString(id)
        id == null && default != null -> default
        else -> id?.let { default?.let { resources.getString(id, it) } }
      }
    }
    else -> this
  } ?: ""

/**
 * @param padChar character to pad with
 * @param size size of left pad result string, inclusive of original length
 * **/
@Deprecated("String extensions", ReplaceWith("padStart(size, padChar)"))
fun String?.padLeft(size: Int, padChar: Char) = run {
  var rStr = this ?: ""
  // Prepends one pad character at a time until size is reached, e.g. "7" with size 3 and '0' gives
  // "007"; longer input is left unchanged.
  while (rStr.length < size) rStr = padChar.toString() + rStr
  return@run rStr
}

/**
 * @param padChar character to pad with
 * @param size size of right pad result string, inclusive of original length
 * **/
@Deprecated("String extensions", ReplaceWith("padEnd(size, padChar)"))
fun String?.padRight(size: Int, padChar: Char) = run {
  var rStr = this ?: ""
  while (rStr.length < size) rStr += padChar
  return@run rStr
}

/**
 * Splits on single spaces, lowercases and capitalizes each word, then joins right to left with one
 * space, e.g. "hELLO wORLD" gives "Hello World".
 */
fun String?.titleCase() = this?.split(" ")?.map { it.toLowerCase().capitalize() }?.reduceRight { word, acc -> word + (if (acc.isEmpty()) "" else " ") + acc }

@Deprecated("String extensions", ReplaceWith("resources.getStringArray(int resId).toList()"))
fun Int.toStringList() = resources.getStringArray(this).toList()
