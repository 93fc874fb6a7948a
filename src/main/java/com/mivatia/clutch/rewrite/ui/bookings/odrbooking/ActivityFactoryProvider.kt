/*
 * Supplies the host activity's default ViewModel factory, so the fragment can build
 * activity-scoped ViewModels.
 */
package com.mivatia.clutch.rewrite.ui.bookings.odrbooking

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ActivityFactoryProvider(private val fragment: Fragment) : (() -> ViewModelProvider.Factory) {
    override fun invoke() = fragment.requireActivity().defaultViewModelProviderFactory
}
