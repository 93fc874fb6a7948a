/*
 * Resolves the ViewModelStore lazily: each call asks the owner producer for an owner and returns
 * its store.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProvider(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
