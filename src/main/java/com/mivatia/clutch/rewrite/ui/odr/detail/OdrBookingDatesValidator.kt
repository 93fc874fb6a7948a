/*
 * Asks the service whether the fragment's plan can be booked between the chosen start and end, and
 * returns that availability flag with the service's message. It tracks an analytics event whenever
 * the dates are unavailable.
 */
package com.mivatia.clutch.rewrite.ui.odr.detail

import com.mivatia.clutch.rewrite.data.models.OdrBookingScheduleData
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.ui.misc.injection.OdrScheduleBookingModalInjection
import com.mivatia.shared.util.Logger

class OdrBookingDatesValidator(private val fragment: OdrProductDetailFragment) : OdrScheduleBookingModalInjection {
    override suspend fun areDatesValidForBooking(data: OdrBookingScheduleData): Pair<Boolean, String?> {
        // Only the first and third components of the result are used; the second is discarded.
        val (isAvailable, _, message) = ClutchService.getOdrVehicleDetails(
            fragment.args.planId, data.start, data.end
        )
        if (!isAvailable) {
            Logger.track("ODRUnavailableDates", "TierID" to fragment.args.planId)
        }
        return Pair(isAvailable, message)
    }
}
