/*
 * Looks up the ViewModelStore of whichever owner the producer returns at each call.
 */
package com.mivatia.clutch.rewrite.ui.bookings.odrbooking

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelsStoreProviderB(private val ownerProducer: () -> ViewModelStoreOwner) : (() -> ViewModelStore) {
    override fun invoke() = ownerProducer().viewModelStore
}
