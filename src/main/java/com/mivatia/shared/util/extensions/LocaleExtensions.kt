/*
 * Null or unlisted countries fall back to metric; four country codes give imperial.
 */
package com.mivatia.shared.util.extensions

import java.util.Locale

val Locale?.unitSystem: UnitSystem get() = when (this?.country?.toUpperCase()) {
    "US",
    "GB",
    "MM",
    "LR"-> UnitSystem.IMPERIAL
    else -> UnitSystem.METRIC
}
