/*
 * Function object that packs two Long values into an androidx Pair.
 */
package com.mivatia.clutch.rewrite.ui.bookings.odrbooking

import androidx.core.util.Pair

internal object DayRangeToPair : (Long, Long) -> Pair<Long, Long> {
    override fun invoke(p1: Long, p2: Long) = Pair(p1, p2)
}
