/*
 * Describes a booking place with a mutable id, name, free-text address, notes and an editable
 * flag, plus an optional structured location and a rooftop location id.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class BookingAddress(
    var id: String? = null,
    var name: String? = null,
    var address: String? = null,
    var notes: String? = null,
    var editable: Boolean = false,
    val location: BillingAddress? = null,
    val rooftopLocationId: String? = null,

    ) : Parcelable, Serializable
