/*
 * Exposes theme colors as Context properties, each resolved anew on every read through the attrs
 * or colors lookups. Most getters read the data field of the attribute entry; transparentColor
 * instead returns a color resource value directly. A failed lookup is not defaulted, because !!
 * throws NullPointerException when the entry is missing.
 */
package com.mivatia.shared.util

import android.content.Context
import com.mivatia.shared.R
import com.mivatia.shared.util.extensions.attrs
import com.mivatia.shared.util.extensions.colors

val Context.colorPrimary: Int
    get() {
        // Looks up the module's own attribute, so the current theme must define colorPrimary or
        // this read throws.
        return attrs[R.attr.colorPrimary]!!.data
    }

val Context.colorOnPrimary: Int
    get() {
        return attrs[R.attr.colorOnPrimary]!!.data
    }

val Context.colorSecondary: Int
    get() {
        return attrs[R.attr.colorSecondary]!!.data
    }

val Context.floorColor: Int
    get() {
        return attrs[R.attr.floorColor]!!.data
    }

val Context.subfloorColor: Int
    get() {
        return attrs[R.attr.subfloorColor]!!.data
    }

val Context.foregroundColor: Int
    get() {
        // Uses platform android.R.attr ids rather than the module's R, as do the other framework
        // text and background getters.
        return attrs[android.R.attr.colorForeground]!!.data
    }

val Context.backgroundColor: Int
    get() {
        return attrs[android.R.attr.colorBackground]!!.data
    }

val Context.textColorPrimary: Int
    get() {
        return attrs[android.R.attr.textColorPrimary]!!.data
    }

val Context.textColorSecondary: Int
    get() {
        return attrs[android.R.attr.textColorSecondary]!!.data
    }

val Context.errorColor: Int
    get() {
        return attrs[R.attr.colorError]!!.data
    }

val Context.successColor: Int
    get() {
        return attrs[R.attr.successColor]!!.data
    }

val Context.textColorPrimaryInverse: Int
    get() {
        return attrs[android.R.attr.textColorPrimaryInverse]!!.data
    }

val Context.textColorSecondaryInverse: Int
    get() {
        return attrs[android.R.attr.textColorSecondaryInverse]!!.data
    }

val Context.transparentColor: Int
    get() {
        // Reads a color resource through colors instead of a theme attribute, so the value does
        // not change with the theme.
        return colors[R.color.transparent]!!
    }

val Context.deemphasizedColor: Int
    get() {
        return attrs[R.attr.deemphasizedColor]!!.data
    }
