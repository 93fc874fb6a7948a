/*
 * Returns the hosting activity's ViewModelStore; requireActivity throws if the fragment is not
 * attached.
 */
package com.mivatia.clutch.rewrite.ui.bookings.odrbooking

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ActivityStoreProviderB(private val fragment: Fragment) : (() -> ViewModelStore) {
    override fun invoke() = fragment.requireActivity().viewModelStore
}
