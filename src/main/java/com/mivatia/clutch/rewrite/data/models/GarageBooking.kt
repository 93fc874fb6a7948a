/*
 * Bundles a booking time window, selected axes and pickup address into one serializable value.
 */
package com.mivatia.clutch.rewrite.data.models

import com.mivatia.registration.data.model.BookingAddress
import org.joda.time.DateTime
import java.io.Serializable

/**
 * Only pickupAddress has no default, so every construction must pass it.
 */
data class GarageBooking(
    val bookingStartTimeMs: DateTime? = null,
    val bookingEndTimeMs: DateTime? = null,
    val selectedAxes: List<OdrDetailsAxis>? = null,
    val pickupAddress: BookingAddress?
) : Serializable
