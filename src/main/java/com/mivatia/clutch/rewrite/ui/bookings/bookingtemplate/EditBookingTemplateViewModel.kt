/*
 * Deletes or updates a booking template through ClutchService and exposes whether a request is in
 * progress. Each suspend function sets networkCallActive to true and runs the service call inside
 * suspendWithMinTime. It then sets the flag back to false and returns the ApiCall result
 * unchanged.
 */
package com.mivatia.clutch.rewrite.ui.bookings.bookingtemplate

import androidx.lifecycle.MutableLiveData

import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.registration.data.ProductType
import com.mivatia.shared.data.ApiCall
import com.mivatia.shared.ui.base.viewmodel.BaseViewModel
import com.mivatia.shared.util.suspendWithMinTime
import com.mivatia.shared.util.extensions.plusAssign

class EditBookingTemplateViewModel : BaseViewModel() {

    /**
     * Starts false and is set to true around each delete or update call. With two overlapping
     * calls, the first one to finish sets it to false.
     */
    val networkCallActive = MutableLiveData(false)

    suspend fun delete(id: String, productType: ProductType?): ApiCall<Any> {
        networkCallActive += true
        val result = suspendWithMinTime { ClutchService.deleteBookingTemplate(id, productType) }
        networkCallActive += false
        return result
    }

    suspend fun update(
        id: String,
        name: String,
        image: ByteArray,
        productType: ProductType?
    ): ApiCall<Any> {
        networkCallActive += true
        val result = suspendWithMinTime {
            ClutchService.updateBookingTemplate(
                id,
                name,
                image,
                productType)
        }
        networkCallActive += false
        return result
    }
}
