package com.mivatia.clutch.rewrite.data.models

import org.joda.time.DateTime
import java.io.Serializable

/**
 * POJO class containing information on the current state of the address and whether bookings can be
 * created from the address
 *
 * @property available Whether reservations can be created
 * @property message Optional message
 * @property nextAvailableStartTimeMs The DateTime for when the user can start booking from
 * @property nextAvailableEndTimeMs The DateTime for when the user can book until
 * @property minBookingWindowMinutes The minimum booking window in minutes.
 */
data class AddressAvailability(
    val available: Boolean,
    val message: String?,
    val nextAvailableStartTimeMs: DateTime?,
    val nextAvailableEndTimeMs: DateTime?,
    val minBookingWindowMinutes: Int = 15
) : Serializable
