/*
 * Callback that receives a saved BookingAddress plus optional secondary text, which is null by
 * default.
 */
package com.mivatia.registration.ui.misc.injection

import com.mivatia.registration.data.model.BookingAddress

interface SearchAddressInjection {
    fun onAddressSaved(address: BookingAddress, secondaryText: String? = null)
}
