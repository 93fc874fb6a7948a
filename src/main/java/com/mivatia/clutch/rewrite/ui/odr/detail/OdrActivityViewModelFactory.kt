/*
 * Returns the host activity's default ViewModel factory when invoked; requireActivity throws if
 * the fragment is then detached.
 */
package com.mivatia.clutch.rewrite.ui.odr.detail

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class OdrActivityViewModelFactory(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke() = fragment.requireActivity().defaultViewModelProviderFactory
}
