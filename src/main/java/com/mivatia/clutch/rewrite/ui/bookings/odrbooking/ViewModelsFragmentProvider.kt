/*
 * Hands back the same fragment it was given, for use as an owner producer.
 */
package com.mivatia.clutch.rewrite.ui.bookings.odrbooking

import androidx.fragment.app.Fragment

internal class ViewModelsFragmentProvider(private val fragment: Fragment) : (() -> Fragment) {
    override fun invoke() = fragment
}
