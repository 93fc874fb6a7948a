/*
 * Bundles a Vehicle with an optional product type, metering and booking.
 */
package com.mivatia.clutch.rewrite.data.models

import com.mivatia.registration.data.ProductType
import java.io.Serializable

/**
 * Java serialization only succeeds if every non-null property's object is also Serializable.
 */
data class YourGarageVehicle(
    val vehicle: Vehicle,
    val product: ProductType?,
    val metering: Metering?,
    val booking: GarageBooking?
) : Serializable
