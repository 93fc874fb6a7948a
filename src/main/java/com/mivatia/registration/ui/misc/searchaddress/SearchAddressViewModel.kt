/*
 * Loads home addresses for the search-address screen from RegistrationRepository and publishes
 * them to observers through rooftopBookingAddresses. One loader serves logged-in users, and the
 * other depends on productType, which the caller must set first.
 */
package com.mivatia.registration.ui.misc.searchaddress

import androidx.lifecycle.MutableLiveData
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.RegistrationRepository
import com.mivatia.registration.data.model.RooftopBookingAddress
import com.mivatia.shared.ui.base.viewmodel.BaseViewModel
import com.mivatia.shared.util.extensions.plusAssign

class SearchAddressViewModel(
    val registrationRepository: RegistrationRepository
) : BaseViewModel() {

    /**
     * Read when getHomeAddressesNotLoggedIn runs; if it is still null at that point, the
     * repository receives null.
     */
    var productType: ProductType? = null

    val rooftopBookingAddresses = MutableLiveData<RooftopBookingAddress>()


    suspend fun getHomeAddressesLoggedIn() {
        // Only the data part of the repository result is published, through the shared plusAssign
        // operator.
        rooftopBookingAddresses += registrationRepository.getHomeAddressesLoggedIn().data
    }

    suspend fun getHomeAddressesNotLoggedIn() {
        rooftopBookingAddresses += registrationRepository.getHomeAddressesNotLoggedIn(productType).data
    }
}
