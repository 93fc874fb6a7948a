/*
 * Wraps each saved BookingAddress in a SearchAddress that carries only rooftopAddress, so the
 * adapter shows it as a rooftop row; a null list stays null and an empty list gives an empty list.
 */
@file:JvmName("SearchAddressAdapterKt")

package com.mivatia.registration.ui.misc.searchaddress

import com.mivatia.registration.data.model.BookingAddress
import com.mivatia.registration.data.model.SearchAddress

fun List<BookingAddress>?.rooftopAddressesToSearchAddressList(): List<SearchAddress>? {

    return if (this == null) {
        null
    } else {
        val searchAddressList = arrayListOf<SearchAddress>()

        forEach { rooftopAddress ->
            searchAddressList.add(SearchAddress(rooftopAddress = rooftopAddress))
        }

        searchAddressList
    }
}
