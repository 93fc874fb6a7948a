/*
 * Formats a ZIP code field as five digits, a dash, then the remaining digits, with a length filter
 * capping the text at 10 characters. beforeTextChanged records whether the edit is removing the
 * dash. afterTextChanged then either skips formatting, so the dash stays deleted, or rewrites the
 * text and moves the cursor by the change in length. The flag links the two callbacks and assumes
 * they run in that order for each edit.
 */
package com.mivatia.common.utilities.text

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import java.lang.ref.WeakReference
import kotlin.math.max

class ZipCodeTextChangeListener(editText: EditText) : TextWatcher {

    private val editTextWeakReference: WeakReference<EditText> = WeakReference(editText)
    private var mDashDeleted = false

    init {
        // Replaces any existing LengthFilter on the view instead of adding a second one.
        editText.replaceLengthFilter(MAX_LENGTH_ZIP_CODE)
    }

    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
        //Check if the char being deleted is dash
        val deletedChar = charSequence.subSequence(i, i1 + i).toString()
        // i is the start and i1 the number of characters being replaced, so the flag is set only
        // when exactly the "-" is removed.
        mDashDeleted = deletedChar == "-"
    }

    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) = Unit

    override fun afterTextChanged(editable: Editable) {
        val editText = editTextWeakReference.get() ?: return
        //Don't add dash if it was being deleted
        if (mDashDeleted) {
            // Moves the cursor one further left and clears the flag, without reformatting this
            // edit.
            editText.setSelection(editText.selectionStart - 1)
            mDashDeleted = false
            return
        }

        // Remove Text Changed Listener incase we are adding a dash,
        // as it would recursively call afterTextChanged
        editText.removeTextChangedListener(this)
        val formattedText = formatText(editable)
        // Shifts the cursor by the length change; typing a sixth digit into "12345" gives "123456"
        // with the cursor at 6, which is reformatted to "12345-6" with the cursor at 6 + 7 - 6 =
        // 7.
        val selection = max(editText.selectionStart + formattedText.length - editable.length, 0)
        editText.setText(formattedText)
        editText.setSelection(selection.coerceAtMost(editText.length()))
        editText.addTextChangedListener(this)
    }

    companion object {

        private const val MAX_LENGTH_ZIP_CODE = 10

        private fun formatText(charSequence: CharSequence): String {

            val stringFormatted = StringBuilder()
            var count = 0

            for (i in 0 until charSequence.length) {
                if (Character.isDigit(charSequence[i])) {

                    // Inserts a dash before the sixth digit and drops every non-digit, so
                    // "123456789" becomes "12345-6789".
                    if (count % 5 == 0 && count > 0) {
                        stringFormatted.append("-")
                    }

                    stringFormatted.append(charSequence[i])
                    count++
                }
            }

            return stringFormatted.toString()
        }

        private fun EditText.replaceLengthFilter(newMax: Int) {

            var replaceIndex: Int? = null
            var filters = this.filters

            val newFilter = InputFilter.LengthFilter(newMax)

            if (filters != null) {

                for (i in filters.indices) {
                    if (filters[i] is InputFilter.LengthFilter) {
                        replaceIndex = i
                        break
                    }
                }

                if (replaceIndex == null) {

                    // copyOf pads the new last slot with null, which is filled with the new filter
                    // on the next line.
                    val newFilters = filters.copyOf(filters.size + 1)

                    newFilters[filters.size] = newFilter
                    filters = newFilters

                } else {
                    filters[replaceIndex] = newFilter
                }

            } else {
                filters = arrayOf<InputFilter>(newFilter)
            }

            this.filters = filters
        }
    }
}
