/*
 * Supplies the wrapped fragment, always the same instance, on every call.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import androidx.fragment.app.Fragment

internal class ViewModelOwnerProvider(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
