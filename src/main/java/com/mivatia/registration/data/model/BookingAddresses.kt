/*
 * Holds a reassignable, mutable list of booking addresses that can travel as Parcelable or
 * Serializable.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class BookingAddresses(var bookingAddresses: MutableList<BookingAddress>) :
    Parcelable, Serializable
