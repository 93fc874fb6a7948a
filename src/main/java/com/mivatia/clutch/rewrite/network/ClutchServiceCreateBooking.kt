/*
 * Sends a booking to the create call that matches its concrete registration subtype. It is a
 * suspending extension, so it runs on whatever ClutchServiceApiInterface receiver it is called on.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.model.BookingRegistrationData
import com.mivatia.registration.data.model.OdrBookingRegistrationData
import com.mivatia.registration.data.model.SingleVinBookingRegistrationData
import com.mivatia.shared.data.ApiCall

/**
 * A null booking, or any other subtype, makes no network call and returns an unsuccessful ApiCall
 * with null data and a null message.
 */
suspend fun ClutchServiceApiInterface.createBooking(productType: ProductType, booking: BookingRegistrationData?) =
    when (booking) {
        is OdrBookingRegistrationData -> createOdrBooking(
            productType,
            booking
        )
        is SingleVinBookingRegistrationData -> createSingleVinBooking(
            productType,
            booking
        )
        else -> ApiCall(success = false, data = null, message = null)
    }
