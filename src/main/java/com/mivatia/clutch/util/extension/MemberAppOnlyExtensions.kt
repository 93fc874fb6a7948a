/*
 * Helpers for the member app that format Joda DateTimes and ranges as localized "date at time"
 * text, read rooftop hours and time zone, set up a TextInputLayout as a formatted phone field, and
 * build RemoteLiveData loaders bound to the ViewModel's viewModelScope. Shared state comes from
 * ClientPreferences: the login flag decides whether loaders run at all, and the rooftop and
 * rooftop time zone feed the date helpers. The caching loaders return Lazy, so their
 * PersistableLiveData and RemoteLiveData are built only on first access. On each run they return
 * fresh API data when it arrives and fall back to the persisted copy when it does not.
 */
package com.mivatia.clutch.util.extension

import android.content.ContentValues.TAG
import android.content.Context
import android.telephony.PhoneNumberFormattingTextWatcher
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.Spannable
import android.text.style.RelativeSizeSpan
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.OfflineCacheKey
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.shared.data.ApiCall
import com.mivatia.shared.data.PersistableLiveData
import com.mivatia.shared.ui.base.viewmodel.BaseViewModel
import com.mivatia.shared.util.RemoteLiveData
import com.mivatia.shared.util.extensions.format
import com.mivatia.shared.util.extensions.formatTimeShort
import com.mivatia.shared.util.extensions.debug
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.hyphenate
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.orElse
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber

import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.joda.time.LocalDate

import retrofit2.HttpException

/**
 * Returns null for a null time; otherwise fills R.string.date_at_time with the "EMMMd" date
 * pattern and the short time.
 */
fun formatDateAtTime(time: DateTime?, context: Context?): String? {
    return if (time != null) {
        context.formattedStrings[R.string.date_at_time](
            time.format("EMMMd"),
            time.formatTimeShort()
        )
    } else null
}

/**
 * A range within one local day shows the date once with a hyphenated time span, e.g. one date
 * followed by the start and end times joined by a hyphen. A range that crosses days joins two full
 * date-at-time strings with a hyphen.
 */
fun formatDateAtTime(range: ClosedRange<DateTime>?, context: Context?): String? {
    return if (range != null) {
        // Days are compared through toLocalDate, so each end is judged in its own DateTime zone.
        if (range.start.toLocalDate() == range.endInclusive.toLocalDate()) {
            context.formattedStrings[R.string.date_at_time](
                    range.start.format("EMMMd"),
                    hyphenate(
                            range.start.formatTimeShort(),
                            range.endInclusive.formatTimeShort()
                    )
            )
        } else {
            hyphenate(
                    context.formattedStrings[R.string.date_at_time](
                            range.start.format("EMMMd"),
                            range.start.formatTimeShort()
                    ),
                    context.formattedStrings[R.string.date_at_time](
                            range.endInclusive.format("EMMMd"),
                            range.endInclusive.formatTimeShort()
                    )
            )
        }
    } else {
        null
    }
}

/**
 * @return true if the date falls on a day of the week in which the rooftop is not open for business.
 */
@Deprecated("")
fun LocalDate.isClosedOnDayOfWeek(): Boolean {
    // Returns false when there is no rooftop or no hoursOfOperation. A day counts as closed only
    // when its entry is null.
    return ClientPreferences.rooftop?.hoursOfOperation?.let {
        // Positional destructuring, so the components of hoursOfOperation must come in
        // Monday-to-Sunday order.
        val (monday, tuesday, wednesday, thursday, friday, saturday, sunday) = it
        // This return leaves the whole function from inside let. The else branch makes let yield
        // false for any value outside the seven day constants.
        return when (this.dayOfWeek) {
            DateTimeConstants.SUNDAY -> sunday
            DateTimeConstants.MONDAY -> monday
            DateTimeConstants.TUESDAY -> tuesday
            DateTimeConstants.WEDNESDAY -> wednesday
            DateTimeConstants.THURSDAY -> thursday
            DateTimeConstants.FRIDAY -> friday
            DateTimeConstants.SATURDAY -> saturday
            else -> return@let false
        } == null
    } ?: false
}

/**
 * The login check sits inside the lambda, so it reflects the state when RemoteLiveData invokes it,
 * not when this is built. A logged-out user gets null and remoteDataCall never runs.
 */
fun <T> ViewModel.loggedInOnlyRemoteData(remoteDataCall: suspend () -> T?): RemoteLiveData<T> {
    return RemoteLiveData(viewModelScope, remoteDataCall = {
        if (!ClientPreferences.isLoggedIn) null else remoteDataCall()
    })
}

/**
 * Same as loggedInOnlyRemoteData, but a logged-out user gets an empty list instead of null.
 */
fun <T> ViewModel.loggedInOnlyRemoteDataList(remoteDataCall: suspend () -> List<T>): RemoteLiveData<List<T>> {
    return RemoteLiveData(viewModelScope, remoteDataCall = {
        if (!ClientPreferences.isLoggedIn) emptyList() else remoteDataCall()
    })
}

/**
 * Does nothing when layout or countryCode is null. countryCode is expected in "+NN" form, because
 * it is compared to "+1" and "+44" and prefixed to parsed text.
 */
fun setUpAsPhoneField(
        layout: TextInputLayout?,
        countryCode: String?,
        isNumberValidListener: ((isNumberValid: Boolean) -> Unit)? = null
) {
    if (layout != null && countryCode != null) {

        val phoneNumberUtil: Lazy<PhoneNumberUtil> = lazy { PhoneNumberUtil.getInstance() }
        // "+44" becomes 44, and its region code is "GB". Text that is not numeric falls back to 1.
        val countryCodeInt = countryCode.trimStart('+').toIntOrNull() ?: 1
        val countryCodeString =
                phoneNumberUtil.value.getRegionCodeForCountryCode(countryCodeInt)

        // The code is shown only as prefix text, so the field holds the national part, which is
        // why a typed or pasted country code is stripped below.
        layout.prefixText = "$countryCode "
        layout.editText?.addTextChangedListener(object : PhoneNumberFormattingTextWatcher(
                countryCodeString
        ) {

            // false while the leading "0" of a UK number was inserted automatically
            var gbZeroWasInsertedByUser = true

            override fun afterTextChanged(s: Editable) {
                // Removes only the first occurrence of each listed character in a pass, since
                // indexOf finds one match.
                runCatching {
                    ".,;/#*N".forEach { badInput ->
                        s.indexOf(badInput).takeIf { it >= 0 }?.let { s.delete(it, it + 1) }
                    }
                }
                with(phoneNumberUtil.value) {
                    // Text without "+" gets countryCode prepended, e.g. "7700900123" is parsed as
                    // "+447700900123". Parsing with a null region needs that leading "+".
                    fun CharSequence.parse(): PhoneNumber? {
                        if (!startsWith("+")) {
                            return parse("$countryCode$this", null)
                        }
                        return parse(this, null)
                    }

                    runCatching {
                        // Drops the last character one at a time while L reports TOO_LONG for the
                        // parsed text and M rejects it. The loop stops once the text is empty. If
                        // parsing throws, this whole pass ends and the listener is told the number is invalid.
                        while (s.isNotNullOrEmpty() && isPossibleNumberWithReason(s.parse()) == PhoneNumberUtil.ValidationResult.TOO_LONG && !isValidNumber(s.parse())) {
                            s.delete(s.lastIndex, s.length)
                        }
                        // Strips a pasted international form, e.g. "+15551234567" with "+1"
                        // becomes "5551234567".
                        if (s.startsWith(countryCode)) {
                            s.delete(0, countryCode.length)
                        }
                        // The match is on the exact string, so "1" without "+" falls to the else
                        // branch.
                        val valid = when (countryCode) {
                            "+1" -> {
                                super.afterTextChanged(s)
                                // normalizeNumber strips the formatting the watcher just added,
                                // e.g. "(555) 123-4567" gives "5551234567", which has 10 digits
                                // and counts as valid.
                                PhoneNumberUtils.normalizeNumber(s.toString()).length == 10
                            }
                            "+44" -> {
                                // An empty field is reported as invalid before returning.
                                if (s.isEmpty()) {
                                    // nothing entered: reset the flag and skip validation
                                    gbZeroWasInsertedByUser = true
                                    super.afterTextChanged(s)
                                    isNumberValidListener?.invoke(false)
                                    return
                                }
                                // A size-0 span draws the inserted zero at zero size, so the user
                                // does not see it while the text still keeps it.
                                val zeroSpan = RelativeSizeSpan(0f)
                                val normalizedNumber = PhoneNumberUtils.normalizeNumber(s.toString())
                                // make sure the number starts with a "0"
                                if (!normalizedNumber.startsWith("0")) {
                                    // Typing "7" turns the text into "07", and the flag marks that
                                    // zero as automatic.
                                    s.insert(0, "0")
                                    gbZeroWasInsertedByUser = false
                                } else if (normalizedNumber.startsWith("00")) {
                                    // just got "00" => should probably delete one "0"
                                    gbZeroWasInsertedByUser = true
                                    // "007…" becomes "07…", and this zero counts as the user's
                                    // own, so it stays visible.
                                    s.delete(0, 1)
                                }
                                super.afterTextChanged(s)
                                // Hides the leading zero only when the code inserted it.
                                if (s.startsWith("0") && !gbZeroWasInsertedByUser) {
                                    s.setSpan(
                                            zeroSpan,
                                            0,
                                            1,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                } else {
                                    s.removeSpan(zeroSpan)
                                }
                                s.parse().let { isValidNumber(it) }
                            }
                            else -> {
                                super.afterTextChanged(s)
                                s.parse().let { isValidNumber(it) }
                            }
                        }
                        var isNumberValid = valid
                        // In debug contexts, an otherwise invalid number passes if its digits,
                        // without leading zeros, are "666" plus seven digits, e.g. "0666 123
                        // 4567".
                        if (layout.context.debug && !isNumberValid) {
                            PhoneNumberUtils.normalizeNumber(s.orElse("")).trimStart('0').run {
                                isNumberValid = matches("666[0-9]{7}".toRegex())
                            }
                        }
                        // Called once per pass with the final result; the only other calls are the
                        // early return for an empty UK field and the failure path.
                        isNumberValidListener?.invoke(isNumberValid)
                    }.onFailure {
                        // Any exception from parsing or editing reports the number as invalid.
                        it.printStackTrace()
                        isNumberValidListener?.invoke(false)
                    }
                }
            }
        })
    }
}

/**
 * withZone keeps the same instant and changes only the zone used for fields and display.
 */
fun DateTime.setTimeZoneToRooftopReq(): DateTime {
    return withZone(ClientPreferences.rooftopTimezone)
}

/**
 * Null-safe form of setTimeZoneToRooftopReq: null stays null.
 */
fun DateTime?.setTimeZoneToRooftop(): DateTime? {
    return this?.withZone(ClientPreferences.rooftopTimezone)
}

/**
 * Logged-out users get null unless stillMakeNetworkCallIfLoggedOut is true. Otherwise each run
 * calls the API, logs 401/403 as a warning and other failures as an error, and stores a successful
 * result's data under persistenceKey.name.
 */
inline fun <reified T> BaseViewModel.safeAwaitWithCaching(
        persistenceKey: OfflineCacheKey,
        stillMakeNetworkCallIfLoggedOut: Boolean = false,
        crossinline apiCall: suspend () -> ApiCall<T>
): Lazy<RemoteLiveData<T>> {
    return lazy {
        val persistableLiveData = PersistableLiveData<T>(persistenceKey.name)
        RemoteLiveData(viewModelScope, remoteDataCall = call@{
            if (!stillMakeNetworkCallIfLoggedOut && !ClientPreferences.isLoggedIn) {
                return@call null
            }

            // runCatching turns any thrown exception into a failed result, so a network error
            // falls back to the cache instead of propagating.
            val apiCallResult = runCatching { apiCall() }
            apiCallResult.exceptionOrNull()?.let { exception ->
                when {
                    exception is HttpException && (exception.code() == 401 || exception.code() == 403) -> {
                        Log.w(
                                "ApiCall",
                                "Received a 401 or 403"
                        )
                    }
                    else -> {
                        Log.e(
                                TAG,
                                "safeAwait { ApiCall<T> } exception: $exception"
                        )
                    }
                }
            }
            if (apiCallResult.isSuccess) {
                // Posts whatever data the ApiCall holds, null included, whenever the call did not
                // throw.
                apiCallResult.getOrNull()?.let { it.data }.let {
                    persistableLiveData.postValue(it)
                }
            }
            // Fresh data wins. If the call threw or its data was null, the last persisted value is
            // returned, e.g. an offline IOException yields the data saved by an earlier success.
            apiCallResult.getOrNull()?.data ?: persistableLiveData.value
        })
    }
}

/**
 * List form of safeAwaitWithCaching, with the same login rule, logging and fallback.
 */
inline fun <reified T> BaseViewModel.safeAwaitWithCachingList(
        persistenceKey: OfflineCacheKey,
        stillMakeNetworkCallIfLoggedOut: Boolean = false,
        crossinline apiCall: suspend () -> ApiCall<List<T>>
): Lazy<RemoteLiveData<List<T>>> {
    return lazy {
        // Persists the list as Array<T>. toTypedArray below needs the reified T.
        val persistableLiveData = PersistableLiveData<Array<T>>(persistenceKey.name)
        RemoteLiveData(viewModelScope, remoteDataCall = call@{
            if (!stillMakeNetworkCallIfLoggedOut && !ClientPreferences.isLoggedIn) {
                return@call null
            }

            val apiCallResult = runCatching { apiCall() }
            apiCallResult.exceptionOrNull()?.let { exception ->
                when {
                    exception is HttpException && (exception.code() == 401 || exception.code() == 403) -> {
                        Log.w(
                            "ApiCall",
                            "Received a 401 or 403"
                        )
                    }
                    else -> {
                        Log.e(
                            TAG,
                            "safeAwait { ApiCall<T> } exception: $exception"
                        )
                    }
                }
            }
            if (apiCallResult.isSuccess) {
                apiCallResult.getOrNull()?.let { it.data?.toTypedArray() }.let {
                    persistableLiveData.postValue(it)
                }
            }
            // The cached array is turned back into a List only on the fallback path.
            apiCallResult.getOrNull()?.data ?: persistableLiveData.value?.toList()
        })
    }
}
