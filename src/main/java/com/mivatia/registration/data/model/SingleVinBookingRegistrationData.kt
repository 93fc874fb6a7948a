/*
 * Describes a booking for a single listing: delivery address, time window, chosen options, and
 * optional notes and benefit codes.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlinx.android.parcel.Parcelize
import org.joda.time.DateTime

/**
 * Gson maps the window fields to the bookingWindowStartMs and bookingWindowEndMs keys, and notes
 * and benefitCodes default to null in Kotlin calls.
 */
@Parcelize
data class SingleVinBookingRegistrationData(
    val listingId: String,

    val deliveryAddress: BookingAddress,

    @SerializedName("bookingWindowStartMs")
    val bookingWindowStart: DateTime,

    @SerializedName("bookingWindowEndMs")
    val bookingWindowEnd: DateTime,

    val bookingOptions: List<AxisValue>,

    val notes: String? = null,

    val benefitCodes: List<String>? = null
) : BookingRegistrationData, Parcelable, Serializable
