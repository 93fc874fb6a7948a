/*
 * Turns color resource ids and color strings into ARGB ints.
 */
@file:JvmName("ColorUtilitiesKt")

package com.mivatia.common.utilities

import android.graphics.Color
import android.os.Build
import androidx.annotation.ColorInt

@Deprecated ("use toColor", ReplaceWith("toColor"))
fun Int.resToColor(): Int {
    // API 22 and below lack the theme-taking getColor, so the one-argument form is used there.
    return when (Build.VERSION.SDK_INT) {
        in 0..22 -> resources.getColor(this)
        else -> resources.getColor(this, null)
    }
}

fun String?.toColor(@ColorInt default: Int = Color.BLACK): Int {
    if (isEmpty()) {
        return Color.BLACK
    }
    try {
        return Color.parseColor(this)
    } catch (e: Exception) {
        return default
    }
}
