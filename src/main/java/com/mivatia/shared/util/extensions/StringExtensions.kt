package com.mivatia.shared.util.extensions

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.Patterns

/**
 * Checks whether a string is neither null nor consists only of whitespace characters
 */
fun CharSequence?.isNotNullOrEmpty(): Boolean {
    return !isNullOrBlank()
}

/**
 * Returns non-empty string otherwise null
 */
fun CharSequence?.orNull() : String? {
    // Whitespace-only text counts as empty, so "  " gives null.
    return if (this?.isNotBlank() == true) {
        this.toString()
    } else {
        null
    }
}

/**
 * Returns non-empty string otherwise default string or empty string if default string is null
 */
infix fun CharSequence?.orElse(default: String?): String {
    return if (this?.isNotBlank() == true) {
        this.toString()
    } else {
        default ?: ""
    }
}

/**
 * Returns non-empty string otherwise default string or empty string if default string is null
 */
fun CharSequence?.orElse(default: Lazy<String>?): String {
    return if (this?.isNotBlank() == true) {
        this.toString()
    } else {
        // The lazy default is only evaluated when the receiver is null or blank.
        default?.value ?: ""
    }
}

/**
 * Converts non-null string to Editable
 */
fun CharSequence?.toEditable(): Editable? = if (this == null) null else SpannableStringBuilder(this)


/**
 * Null and blank items are dropped. For example, ("A", null, " ", "B") gives "A - B", and
 * all-blank input gives null.
 */
fun hyphenate(vararg items: String?): String? =
    items.asIterable()
        .filter { it.isNotNullOrEmpty() }
        .joinToString(" - ")
        .orNull()

@SuppressLint("DefaultLocale")
fun getTwoLetterCountryName(value: String?): String? {
    // Matching ignores case and surrounding spaces. Unknown or null input gives null.
    return when (value?.toLowerCase()?.trim()) {
        "us", "u.s.", "usa", "united states", "the us", "the usa",
        "united states of america", "the united states of america",
        "u.s.a.", "the u.s.", "the u.s.a.", "the united states" -> "US"
        "ca", "can", "cad", "canada" -> "CA"
        "gb", "gbr", "uk", "u.k.", "the uk",
        "the u.k.", "united kingdom", "the united kingdom",
        "great britain", "g.b.", "g.b.r." -> "GB"
        else -> null
    }
}

fun String?.titleCase(): String? {
    val list = this?.split(" ")
    return list?.map { it.toLowerCase().capitalize() }?.reduceRight { t1, t2 ->  "$t1${if (t2.isEmpty()) "" else " "}$t2" }
}

/**
 * Convert HTML to text
 */
fun String?.fromHtml(): Spanned? {
    if (this == null) return null
    // Legacy mode keeps the same parsing as the pre-N call below.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(this)
    }
}

fun String?.isValidEmail() =
    this != null && isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()


/**
 * Add string to system clipboard
 */
fun String?.addToClipboard(context: Context?): Boolean {
    // Null or blank text is not copied and returns false.
    this.orNull() ?: return false
    // Returns false when the context is null or the service is not a ClipboardManager.
    val clipboard =
        context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return false
    val clip = ClipData.newPlainText(null, this)
    clipboard.setPrimaryClip(clip)
    return true
}

// normalize string and check `(+)1234567890` or `1234567890` sequence
fun String?.isValidPhone(): Boolean =
    PhoneNumberUtils.normalizeNumber(this).let {
        // An optional "+", up to three digits, then ten digits must appear somewhere. For example,
        // "+11234567890" fits. The whole normalized string must also match Patterns.PHONE.
        it.isNotNullOrEmpty() && "\\+?[0-9]{0,3}[0-9]{10}".toRegex().containsMatchIn(it) &&
            Patterns.PHONE.matcher(it).matches()
    }
