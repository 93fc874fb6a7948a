/*
 * OdrBookingScheduleData carries a chosen booking window and its two addresses, and is Parcelable
 * and Serializable so it can travel between screens. toRegistration adds a plan id, the selected
 * options and an optional extra to build the registration request.
 */
package com.mivatia.clutch.rewrite.data.models

import android.os.Parcelable

import com.mivatia.registration.data.model.AxisValue
import com.mivatia.registration.data.model.BookingAddress
import com.mivatia.registration.data.model.OdrBookingRegistrationData

import java.io.Serializable

import kotlinx.android.parcel.Parcelize

import org.joda.time.DateTime

@Parcelize
data class OdrBookingScheduleData(
    val start: DateTime,
    val end: DateTime,
    val startLocation: BookingAddress,
    val endLocation: BookingAddress
) : Parcelable, Serializable {

    fun toRegistration(
        planId: String,
        bookingOptions: List<AxisValue>,
        extra: String? = null
    ): OdrBookingRegistrationData {

        // Arguments are positional and follow the constructor order of locations, plan id, times,
        // options, extra; swapping same-typed ones still compiles.
        return OdrBookingRegistrationData(
            startLocation,
            endLocation,
            planId,
            start,
            end,
            bookingOptions,
            extra
        )
    }
}
