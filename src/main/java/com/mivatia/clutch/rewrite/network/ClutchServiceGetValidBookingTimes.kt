/*
 * Looks up valid booking times by forwarding the ProductType and the ValidBookingTimesSearch
 * object, both unchanged, to the shared clutchServiceApi.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.rewrite.data.models.ValidBookingTimesSearch
import com.mivatia.registration.data.ProductType

suspend fun getValidBookingTimes(
    productType: ProductType,
    search: ValidBookingTimesSearch
) = ClutchService.clutchServiceApi.getValidBookingTimes(productType, search)
