/*
 * Picks the booking endpoint by product type and casts the answer to ApiCall<T>.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.registration.data.ProductType
import com.mivatia.shared.data.ApiCall

suspend fun <T> ClutchServiceApiInterface.getBooking(productType: ProductType, bookingId: String?): ApiCall<T> =
        when (productType) {
            ProductType.SUBSCRIPTION -> throw NotImplementedError()
            ProductType.SINGLE_VIN_SUBSCRIPTION -> getBookingSvs(productType, bookingId)
            ProductType.RENTAL -> getBookingRental(productType, bookingId)
            else -> ApiCall<T>(false, null, null)
        } as ApiCall<T>
