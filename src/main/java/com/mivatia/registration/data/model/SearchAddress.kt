/*
 * Neither Parcelable nor Serializable; every field defaults to null, so any subset may be set.
 */
package com.mivatia.registration.data.model

data class SearchAddress(
        val placeId: String? = null,
        val address: String? = null,
        val rooftopAddress: BookingAddress? = null
)
