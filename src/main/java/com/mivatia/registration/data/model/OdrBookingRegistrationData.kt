/*
 * Parcelable and Serializable booking record holding two addresses, a plan id, a start and end
 * time, the chosen options, optional notes and optional benefit codes.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlinx.android.parcel.Parcelize
import org.joda.time.DateTime

/**
 * Gson uses the key deliveryAddress for startLocation and pickupAddress for endLocation, and keys
 * ending in Ms for both DateTime fields.
 */
@Parcelize
data class OdrBookingRegistrationData(
    @SerializedName("deliveryAddress")
    val startLocation: BookingAddress,
    @SerializedName("pickupAddress")
    val endLocation: BookingAddress,
    val planId: String,
    @SerializedName("bookingStartMs")
    val bookingStart: DateTime,
    @SerializedName("bookingEndMs")
    val bookingEnd: DateTime,
    val bookingOptions: List<AxisValue>,
    val notes: String? = null,
    val benefitCodes: List<String?>? = null
) : BookingRegistrationData, Parcelable, Serializable
