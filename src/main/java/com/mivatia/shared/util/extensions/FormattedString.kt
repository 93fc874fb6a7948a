/*
 * Wraps a string or plurals resource id so calling it formats the text or picks a quantity form;
 * with null Resources every call returns null.
 */
package com.mivatia.shared.util.extensions

import android.content.res.Resources
import androidx.annotation.StringRes

class FormattedString(private val resources: Resources?, @StringRes private val resId: Int) {
    operator fun invoke(vararg values: Any?) = resources?.getString(resId, *values)
    operator fun invoke(quantity: Int) = resources?.getQuantityString(resId, quantity)
    operator fun invoke(quantity: Int, vararg values: Any?) = resources?.getQuantityString(resId, quantity, *values)
}
