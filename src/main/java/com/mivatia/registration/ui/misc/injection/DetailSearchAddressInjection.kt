/*
 * Callback contract for a detailed address search, which receives each saved BookingAddress.
 * Implementers must override viewModel, because its default getter throws NotImplementedError.
 */
package com.mivatia.registration.ui.misc.injection

import com.mivatia.registration.data.model.BookingAddress
import com.mivatia.registration.ui.misc.searchaddress.DetailSearchAddressViewModel

interface DetailSearchAddressInjection {
    val viewModel: DetailSearchAddressViewModel
        get() = throw NotImplementedError("In order to use this, you must implement this method.")

    fun onAddressSaved(address: BookingAddress)

}
