/*
 * Asks whether an address can be served in a booking window for a product type.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.rewrite.data.models.CheckAddressAvailability
import com.mivatia.registration.data.ProductType

import org.joda.time.DateTime

internal suspend fun ClutchServiceApiInterface.checkAddressAvailability(
    productType: ProductType?,
    addressId: String?,
    bookingWindowStart: DateTime?,
    bookingWindowEnd: DateTime?) =
    checkAddressAvailability(
        productType,
        CheckAddressAvailability(
            addressId,
            bookingWindowStart ?: DateTime.now(),
            bookingWindowEnd ?: DateTime.now()))
