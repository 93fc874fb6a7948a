/*
 * Filters keystrokes in a radio-frequency field. It rebuilds the text an edit would produce and
 * checks it against per-band rules for FM, AM or SAT. Returning null accepts the edit, and
 * returning "" rejects it. isValid checks a finished frequency string against the same band
 * ranges.
 */
package com.mivatia.common.utilities.text

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils

class RadioInputFilter(var type: RadioType = RadioType.FM
) : InputFilter {

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        try {
            // Builds the full candidate text: the replaced range of dest is removed, then source
            // is inserted at dstart.
            val newDest = "${dest.toString().substring(0, dstart)}" +
                    "${dest.toString().substring(dend, dest.toString().length)}"
            val compiledVal = StringBuilder()
                .append(newDest.substring(0, dstart))
                .append(source.toString())
                .append(newDest.substring(dstart, newDest.length))
                .toString()
            
            if (TextUtils.isEmpty(compiledVal)) {
                return null
            }
            // A first character that is not a digit throws NumberFormatException and so is
            // rejected; a leading 0 is rejected outright.
            val first = compiledVal.first().toString().toInt()
            if (first == 0) {
                return ""
            }
            // A trailing '.' counts as the odd digit 1, so the FM parity check lets the user type
            // the decimal point.
            val last = if (compiledVal.last() == '.') {
                1
            } else {
                compiledVal.last().toString().toInt()
            }
            // Throws for text such as "1.2.3", which lands in the catch and is rejected.
            val floatVal = compiledVal.toFloat()
            when (type) {
                RadioType.FM -> {
                    val decimalIndex = compiledVal.indexOf(".")
                    // With a decimal point, only one odd digit may follow it; "101.3" passes on to
                    // the range check, while "101.4" and "101.35" are rejected.
                    if (decimalIndex >= 0) {
                        if (compiledVal.length > decimalIndex + 2) {
                            return ""
                        }
                        if (last % 2 != 1) {
                            return ""
                        }
                    } else {
                        // Whole-number FM prefixes are accepted here without a range check. A
                        // value starting with 1 must be "10" followed by at most one digit, other
                        // values are at most two digits, and a leading 8 needs 8 or 9 next. So
                        // "108" passes, "11" and "85" are rejected.
                        if (first in 2..7) {
                            return ""
                        }
                        if (first == 1 && (compiledVal.length > 1 && compiledVal[1] != '0' || compiledVal.length > 3)) {
                            return ""
                        }
                        if (first != 1 && compiledVal.length > 2) {
                            return ""
                        }
                        if (first == 8 && compiledVal.length > 1 && (compiledVal[1] != '8' && compiledVal[1] != '9')) {
                            return ""
                        }
                        return null
                    }
                }
                RadioType.AM -> {
                    // Values below 5, except 1, are accepted as partial input. A full-width entry,
                    // four digits starting with 1 or three digits otherwise, must end in 0 and
                    // falls through to the range check. For example, "1610" ends in 0 but exceeds
                    // 1600.
                    if (floatVal >= 5f || floatVal == 1f) {
                        if (first == 1) {
                            if (compiledVal.length == 4 && last != 0) {
                                return ""
                            }
                            if (compiledVal.length > 4) {
                                return ""
                            }
                            if (compiledVal.length < 4) {
                                return null
                            }
                        } else {
                            if (compiledVal.length == 3 && last != 0) {
                                return ""
                            }
                            if (compiledVal.length > 3) {
                                return ""
                            }
                            if (compiledVal.length < 3) {
                                return null
                            }
                        }
                    } else {
                        return null
                    }
                }
                RadioType.SAT -> {
                    // Up to two characters are accepted as partial input; from three on, the value
                    // must lie within 1 to 470.
                    return if (compiledVal.length < 3) {
                        null
                    } else {
                        if (floatVal >= RadioType.SAT.minValue
                            && floatVal <= RadioType.SAT.maxValue) {
                            null
                        } else {
                            ""
                        }
                    }
                }
            }
            // Both bounds are inclusive.
            return if (floatVal >= type.minValue
                && floatVal <= type.maxValue) {
                return null
            } else {
                ""
            }
        } catch (e: NumberFormatException) {
            // Unparsable input is rejected
        }
        // Reached only after a NumberFormatException.
        return ""
    }

    enum class RadioType(
        val minValue: Float,
        val maxValue: Float
    ) {
        FM(88f, 108.1f),
        AM(540f, 1600f),
        SAT(1f, 470f)
    }

    companion object {
        /**
         * Null yields false. For FM, exactly one digit must follow the '.': "101.3" is valid,
         * while "101" (no '.') and "101.35" are not. The value must then fall within the band's
         * inclusive range.
         */
        fun isValid(frequency: String?, type: RadioType) = frequency?.let { value ->
            try {
                if (type == RadioType.FM && value.substringAfter('.', "").length != 1) {
                    false
                } else {
                    val parseFrequency = value.toFloat()
                    parseFrequency in type.minValue..type.maxValue
                }
            } catch (e: NumberFormatException) {
                false
            }
        } ?: false
    }
}
