/*
 * Serializable Booking whose fields are all nullable and default to null, so it can be built with
 * no arguments and its var fields set afterwards.
 */
package com.mivatia.clutch.rewrite.data.models

import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.model.BookingAddress
import java.io.Serializable
import org.joda.time.DateTime

/**
 * product overrides the Booking property, while product, callToAction, linkId and linkType are
 * vals and stay fixed once the instance is built.
 */
data class MvsBooking(
    var bookingId: String? = null,
    var bookingStatus: BookingStatus? = null,
    var bookingDescription: String? = null,
    var bookingWindowStartMs: DateTime? = null,
    var bookingWindowEndMs: DateTime? = null,
    var bookingTemplate: BookingTemplate? = null,
    var notes: String? = null,
    var driverAddress: BookingAddress? = null,
    var upgradeOption: UpgradeOption? = null,
    var upgradeOptionId: String? = null,

    override val product: ProductType? = null,

    val callToAction: String? = null,
    val linkId: String? = null,
    val linkType: String? = null
) : Booking, Serializable
