/*
 * Adapts one lambda into a TextWatcher: afterTextChanged passes the edited text to it, and the
 * before and during callbacks do nothing.
 */
package com.mivatia.common.utilities.text

import android.text.Editable
import android.text.TextWatcher

class AfterTextWatcher(private val afterChanged: (s: CharSequence) -> Unit) : TextWatcher {
    override fun afterTextChanged(s: Editable) = afterChanged(s)
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
}
