/*
 * Parcelable pairing of listing and registration IDs with a list of AxisValue listing options;
 * every field may be null.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class ListingReservation(
    val listingId: String?,
    val registrationId: String?,
    val listingOptions: List<AxisValue>?
) : Parcelable
