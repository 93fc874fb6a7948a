/*
 * Asynchronous validation hook for booking dates that returns a valid flag and an optional
 * message.
 */
package com.mivatia.clutch.rewrite.ui.misc.injection

import com.mivatia.clutch.rewrite.data.models.OdrBookingScheduleData

interface OdrScheduleBookingModalInjection {

    suspend fun areDatesValidForBooking(data: OdrBookingScheduleData): Pair<Boolean, String?>

    object EMPTY : OdrScheduleBookingModalInjection {
        // Default that accepts any data and gives no message.
        override suspend fun areDatesValidForBooking(data: OdrBookingScheduleData) = true to null
    }

}
