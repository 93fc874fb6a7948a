/*
 * Builds styled text for showing a current value next to a possible replacement value. Both
 * functions return null when there is no context, pass a lone non-null value through as plain
 * text, and differ only when both values are present.
 */
package com.mivatia.clutch.rewrite.ui.mvs.chooseaplan

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import com.mivatia.clutch.R
import com.mivatia.shared.util.extensions.colors

/**
 * When both strings are given, the result is the value struck through, a space, then
 * potentialValue in the primary action colour. For example, "$50" and "$40" give "$50 $40" with
 * only "$50" crossed out. When both strings are null, the result is null.
 */
fun potentiallyCrossOutValue(context: Context?, value : String?, potentialValue : String?) : Spanned? {
    context?.run {
        // With no value, potentialValue is returned unstyled, or null if it is also null.
        if(value == null) {
           return potentialValue?.run { SpannableString.valueOf(potentialValue) }
        }
        if(potentialValue == null) {
            return value.run { SpannableString.valueOf(value)
        } }

        return SpannableStringBuilder().apply {
            append(value, StrikethroughSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            append(" ")
            append(potentialValue, ForegroundColorSpan(colors[R.color.primary_action_text]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    // Reached only when context is null, because every path inside the run block returns.
    return null
}

/**
 * Same null handling as potentiallyCrossOutValue, but when both strings are present value is
 * dropped and only potentialValue is shown, in colour.
 */
fun potentiallyColorValue(context: Context?, value : String?, potentialValue : String?) : Spanned? {
    context?.run {
        if(value == null) {
            return potentialValue?.run { SpannableString.valueOf(potentialValue) }
        }
        if(potentialValue == null) {
            return value.run { SpannableString.valueOf(value)
            } }

        return SpannableStringBuilder().apply {
            append(potentialValue, ForegroundColorSpan(colors[R.color.primary_action_text]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    return null
}
