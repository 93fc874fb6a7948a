/*
 * Turns a retry deadline, given as an absolute time in epoch milliseconds, into a localized "retry
 * in" message with a unit that fits how much time is left.
 */
@file:JvmName("PhoneEntryViewModelKt")

package com.mivatia.clutch.rewrite.ui.landing.phoneentry

import android.content.Context
import com.mivatia.clutch.R
import com.mivatia.shared.util.extensions.formattedStrings

private const val ONE_SECOND_IN_MILLISECONDS = 1000

fun timeoutSecondsRemaining(
        timeoutMilliseconds: Long,
        context: Context?
    ): String {
        // No context to resolve the strings with
        if (context == null) return ""

        // Integer division truncates, so a deadline 125,900 ms away gives 125 seconds; a past
        // deadline gives zero or a negative number.
        val secondsRemaining =
            ((timeoutMilliseconds - System.currentTimeMillis()) / ONE_SECOND_IN_MILLISECONDS)

        // Order matters: above 120 s shows whole minutes (150 s gives "2"), 60 to 120 s shows one
        // minute, exactly 1 s is singular, and everything else, including 0 and negatives, falls
        // to the seconds form.
        return when {
            secondsRemaining > 2 * 60 -> // Over two minutes left
                context.formattedStrings[R.string.retry_in_x_minutes]((secondsRemaining / 60).toString()) ?: ""
            secondsRemaining >= 60 -> context.getString(R.string.retry_in_one_minute)
            secondsRemaining == 1L -> context.getString(R.string.retry_in_one_second)
            else ->
                context.formattedStrings[R.string.retry_in_x_seconds](secondsRemaining.toString()) ?: ""
        }
    }
