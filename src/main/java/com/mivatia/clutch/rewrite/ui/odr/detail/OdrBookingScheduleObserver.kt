/*
 * Stores each newly chosen booking schedule on the product detail view model, then launches a
 * coroutine asking the main activity, if present, to refresh its data.
 */
package com.mivatia.clutch.rewrite.ui.odr.detail

import com.mivatia.clutch.rewrite.data.models.OdrBookingScheduleData
import com.mivatia.shared.util.extensions.plusAssign

class OdrBookingScheduleObserver(private val fragment: OdrProductDetailFragment) : (OdrBookingScheduleData) -> Unit {
    override fun invoke(data: OdrBookingScheduleData) {
        fragment.productDetailViewModel.odrBookingScheduleData += data

        fragment.launch {
            fragment.mainActivity?.refreshData()
        }
    }
}
