/*
 * Java Serializable, so BookingAddress must be too; addresses defaults empty but is nullable.
 */
package com.mivatia.registration.data.model

import java.io.Serializable

data class RooftopBookingAddress(
        val canAddAddresses: Boolean,
        val addresses: List<BookingAddress>? = listOf()
) : Serializable
