/*
 * Creates an MvsBooking for the given product type by passing both arguments straight to the
 * shared clutchServiceApi.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.rewrite.data.models.MvsBooking
import com.mivatia.registration.data.ProductType

suspend fun createMvsBooking(productType: ProductType, booking: MvsBooking) =
    ClutchService.clutchServiceApi.createMvsBooking(productType, booking)
