/*
 * Search request for booking times: an optional start/end range and an optional address id, each
 * defaulting to null.
 */
package com.mivatia.clutch.rewrite.data.models

import org.joda.time.DateTime
import java.io.Serializable

data class ValidBookingTimesSearch(
        val searchTimeRange: ValidBookingTimesSearchTimeRange? = null,
        val addressId: String? = null
) : Serializable {

    data class ValidBookingTimesSearchTimeRange(
            val start: DateTime? = null,
            val end: DateTime? = null
    ) : Serializable
}
