/*
 * Gates code on the debug boolean resource; a null context counts as not debug.
 */
package com.mivatia.shared.util.extensions

import android.content.Context
import com.mivatia.shared.R

fun Context?.debugOnly(function: () -> Unit) {
    if (debug == true) function()
}

val Context?.debug: Boolean
    get() = this?.booleans?.get(R.bool.debug) == true
