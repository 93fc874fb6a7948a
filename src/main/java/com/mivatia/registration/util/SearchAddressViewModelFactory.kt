/*
 * Supplies the ViewModels for the address search screens, handing each the same
 * RegistrationRepository. The companion keeps one factory and returns it on every later call. The
 * ViewModel provider calls create with the requested class, and create builds the matching
 * ViewModel by comparing that class against the two it knows.
 */
package com.mivatia.registration.util

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.mivatia.registration.data.RegistrationRepository
import com.mivatia.registration.ui.misc.searchaddress.DetailSearchAddressViewModel
import com.mivatia.registration.ui.misc.searchaddress.SearchAddressViewModel

/**
 * Builds ViewModels and handles any DI that needs to happen
 * static value of this class to avoid many instances of this class
 */
internal class SearchAddressViewModelFactory private constructor(
    private val registrationRepository: RegistrationRepository
) : ViewModelProvider.Factory {
    /**
     * Holds the factory from the first instance call; once set, it is never replaced.
     */
    companion object {
        private var viewModelFactory: SearchAddressViewModelFactory? = null

        /**
         * A later call with a different repository still gets the first factory, which keeps the
         * repository it was built with.
         */
        fun instance(registrationRepository: RegistrationRepository): SearchAddressViewModelFactory {
            val stateCopy = viewModelFactory
            if (stateCopy != null) return stateCopy

            val viewModelFactoryToReturn =
                SearchAddressViewModelFactory(registrationRepository)

            viewModelFactory = viewModelFactoryToReturn

            return viewModelFactoryToReturn
        }
    }

    /**
     * The class is matched by equality, so a subclass of either ViewModel falls to the error
     * branch.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        val baseViewModel = when (modelClass) {
            DetailSearchAddressViewModel::class.java -> DetailSearchAddressViewModel(
                registrationRepository = registrationRepository
            )
            SearchAddressViewModel::class.java -> SearchAddressViewModel(
                registrationRepository = registrationRepository
            )
            else -> {
                // Any other class throws IllegalStateException, so each new ViewModel for these
                // screens needs its own branch here.
                error("Create a mapping for the ViewModel")
            }
        }
        // The cast cannot be checked because of erasure, but each branch builds exactly the class
        // it matched.
        @Suppress("UNCHECKED_CAST")
        return baseViewModel as T
    }
}
