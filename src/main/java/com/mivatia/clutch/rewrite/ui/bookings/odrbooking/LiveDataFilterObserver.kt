package com.mivatia.clutch.rewrite.ui.bookings.odrbooking

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.mivatia.shared.util.extensions.plusAssign

/**
 * Passes an observed value on to [liveData] only when that value is `true`.
 */
internal class LiveDataFilterObserver<T>(private val liveData: MediatorLiveData<T>):
        Observer<Any?> {

    override fun onChanged(it: Any?) {
        @Suppress("UNCHECKED_CAST")
        if (it as? Boolean == true) {
            // The cast to T is unchecked, so T must accept a Boolean, since only true reaches
            // here.
            liveData += it as T
        }
    }
}
