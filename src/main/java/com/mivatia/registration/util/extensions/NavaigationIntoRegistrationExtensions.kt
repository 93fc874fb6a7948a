/*
 * Opens the two address search screens as dialog fragments. Each function finds a support
 * FragmentManager from the Context, puts the navigation args in the fragment's arguments bundle
 * and shows it. When no FragmentManager can be found, nothing is shown and no error is raised.
 */
package com.mivatia.registration.util.extensions

import android.content.Context
import com.mivatia.registration.ui.misc.searchaddress.DetailSearchAddressModal
import com.mivatia.registration.ui.misc.searchaddress.DetailSearchAddressModalArgs
import com.mivatia.registration.ui.misc.searchaddress.SearchAddressModal
import com.mivatia.registration.ui.misc.searchaddress.SearchAddressModalArgs
import com.mivatia.shared.util.extensions.getSupportFragmentManagerFromContext

/**
 * The arguments are set before show, so the modal can read them when it is created; it is shown
 * with no tag.
 */
fun Context.launchDetailSearchAddressModal(detailSearchAddressModalArgs: DetailSearchAddressModalArgs) {
    getSupportFragmentManagerFromContext(this)?.let { fragmentManager ->
        DetailSearchAddressModal().apply {
            arguments = detailSearchAddressModalArgs.toBundle()
        }.show(fragmentManager, null)
    }
}

/**
 * Works the same way as the detail modal launcher, using SearchAddressModal and its own args type.
 */
fun Context.launchSearchAddressModal(searchAddressModalArgs: SearchAddressModalArgs) {
    getSupportFragmentManagerFromContext(this)?.let { fragmentManager ->
        SearchAddressModal().apply {
            arguments = searchAddressModalArgs.toBundle()
        }.show(fragmentManager, null)
    }
}
