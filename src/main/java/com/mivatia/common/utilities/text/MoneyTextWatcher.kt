/*
 * Reformats an EditText as a currency amount after each edit, treating the typed digits as cents.
 * afterTextChanged strips symbols and separators through getRawValue, formats the result with the
 * default locale's currency format and writes it back. It then moves the cursor by however much
 * the text length changed. The EditText is held weakly, so the watcher does nothing once the view
 * is gone.
 */
package com.mivatia.common.utilities.text

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.text.NumberFormat
import kotlin.math.abs

class MoneyTextWatcher(editText: EditText) : TextWatcher {

    private val editTextWeakReference: WeakReference<EditText> = WeakReference(editText)

    override fun afterTextChanged(editable: Editable) {
        val editText = editTextWeakReference.get() ?: return
        // Detached while setText runs, because setText would otherwise call afterTextChanged again
        // and recurse; it is reattached at the end.
        editText.removeTextChangedListener(this)

        val cleanString = editable.toString()
        var selection = editText.selectionStart

        val parsed = getRawValue(cleanString)
        val formatted = NumberFormat.getCurrencyInstance().format(parsed)

        val lengthDiff = formatted.length - cleanString.length
        if (abs(lengthDiff) > 0) {
            selection += lengthDiff
        }
        // The cursor is kept at index 2 or later and is never placed past the end of the formatted
        // text.
        if (selection <= 1) selection = 2
        if (selection > formatted.length) selection = formatted.length

        editText.setText(formatted)
        editText.setSelection(selection)

        editText.addTextChangedListener(this)
    }

    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

    companion object {

        /**
         * Character class matching the default locale's currency symbol, comma, period, ordinary
         * whitespace, no-break space and narrow no-break space.
         */
        private val cleanRegex: String = run {
            val format = NumberFormat.getCurrencyInstance()
            "[${format.currency.symbol},.\\s\\u00A0\\u202F]"
        }

        fun getRawValue(string: String): BigDecimal {

            val value = if (string.isEmpty() || "null" == string) {
                "0.00"
            } else {
                string
            }

            var cleanString = value.replace(cleanRegex.toRegex(), "")

            if (cleanString.isEmpty() || "null" == cleanString) {
                cleanString = "0.00"
            }

            // Stripping all separators leaves only digits, so the last two digits become cents.
            // For example, "$12.345" cleans to "12345", which becomes 12345.00 and then 123.45,
            // keeping scale 2 and flooring.
            return BigDecimal(cleanString)
                .setScale(2, BigDecimal.ROUND_FLOOR)
                .divide(BigDecimal(100), BigDecimal.ROUND_FLOOR)
        }
    }
}
