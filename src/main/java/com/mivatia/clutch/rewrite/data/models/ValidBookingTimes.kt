/*
 * Holds booking limits as opening windows plus nullable duration and lead-time values. It finds
 * the window touching a calendar day by scanning the list in order against a whole-day range in
 * the rooftop time zone.
 */
package com.mivatia.clutch.rewrite.data.models

import com.mivatia.clutch.util.extension.setTimeZoneToRooftopReq
import org.joda.time.DateTime
import org.joda.time.LocalDate
import java.io.Serializable

data class ValidBookingTimes(val openingHours: List<HoursOpened>?,
                             val maximumPossessionDuration: Long?,
                             val maximumLeadTime: Long?,
                             val minimumLeadTime: Long?) : Serializable {

    data class HoursOpened(val open: DateTime, val close: DateTime): Serializable {
        companion object {

            // Returns the first opening window that overlaps the given day
            fun calculateHoursOpenedForDay(day: LocalDate, validBookingTimes: List<HoursOpened>): HoursOpened? {
                val dayStart = day.toDateTimeAtStartOfDay().setTimeZoneToRooftopReq()
                // Ending one second before the next midnight keeps a window that opens at that
                // midnight from matching.
                val dayEnd = day.toDateTimeAtStartOfDay().plusDays(1).minusSeconds(1).setTimeZoneToRooftopReq()

                val rangeForTheDay = HoursOpened(dayStart, dayEnd)
                for (window in validBookingTimes){
                    // The overlap test is inclusive, so a window closing exactly at the day's
                    // start still matches.
                    if (window.open <= rangeForTheDay.close && window.close >= rangeForTheDay.open) {
                        return window
                    }
                }
                return null
            }
        }
    }
}
