/*
 * Sends a booking to the update call for its concrete subtype, pairing each subtype with a fixed
 * product type and its own bookingId.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.rewrite.data.models.Booking
import com.mivatia.clutch.rewrite.data.models.MvsBooking
import com.mivatia.clutch.rewrite.data.models.OdrBooking
import com.mivatia.clutch.rewrite.data.models.SvsBooking
import com.mivatia.registration.data.ProductType
import com.mivatia.shared.data.ApiCall

/**
 * A null booking fails every is-check, so it falls to the else branch and makes no request.
 */
internal suspend fun ClutchServiceApiInterface.updateBooking(booking: Booking?) =
    when (booking) {
        is OdrBooking -> TODO()
        is SvsBooking -> updateSvsBooking(
            ProductType.SINGLE_VIN_SUBSCRIPTION,
            booking.bookingId,
            booking
        )
        is MvsBooking -> updateMvsBooking(
            ProductType.SUBSCRIPTION,
            booking.bookingId,
            booking
        )
        // Other booking types are reported as an unsuccessful call
        else -> ApiCall(false, null, null)
    }
