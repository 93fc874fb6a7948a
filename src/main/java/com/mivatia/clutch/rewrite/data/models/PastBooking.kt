/*
 * Serializable record of a past or still-running booking. It can render its period as a pick-up to
 * drop-off range of relative date strings for display.
 */
package com.mivatia.clutch.rewrite.data.models

import android.content.Context
import android.text.format.DateUtils

import com.mivatia.registration.data.ProductType
import com.mivatia.shared.util.extensions.getRelativeString

import java.io.Serializable

import org.joda.time.DateTime

data class PastBooking(
    var bookingId: String,
    var bookingTemplateName: String? = null,
    var vehicleDescription: String? = null,
    var vehicleImageUrl: String? = null,
    var startDateMs: DateTime,
    var endDateMs: DateTime? = null,
    var bookingRating: BookingRating? = null,
    var product: ProductType
) : Serializable {

    /**
     * Returns null when context is null. Otherwise it formats both ends with getRelativeString at
     * minResolution -1 and joins them with a spaced hyphen, giving "start - end".
     */
    fun getDateRangeAsString(context: Context?): CharSequence? {
        return context?.let {
            val pickUpDateStr: CharSequence = this.startDateMs.getRelativeString(
                context,
                minResolution = -1L
            )
            // A booking without an end date is treated as still running
            val endDate: DateTime = this.endDateMs ?: DateTime.now()
            val dropOffDateStr: CharSequence = endDate.getRelativeString(
                context,
                minResolution = -1L
            )

            "$pickUpDateStr - $dropOffDateStr"
        }
    }
}
