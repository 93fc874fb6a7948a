/*
 * Forwards an estimated-charges request through ClutchServiceApiInterface, adding a string
 * argument chosen from the product type and passing the optional start and end dates through
 * memberAppGSON.toJson before the call.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.rewrite.data.models.EstimateCharges
import com.mivatia.registration.data.ProductType
import org.joda.time.DateTime

/**
 * Calls {@link ClutchServiceApiInterface.getProductPlanEstimatedCharges}
 *
 * @see ClutchServiceApiInterface.getProductPlanEstimatedCharges
 */
suspend fun ClutchServiceApiInterface.getProductPlanEstimatedCharges(
    productType: ProductType,
    planId: String,
    start: DateTime?,
    end: DateTime?,
    estimateCharges: EstimateCharges
) = getProductPlanEstimatedCharges(
    productType,
    planId,
    productType.let { productType ->
        when (productType) {
            // Only SINGLE_VIN_SUBSCRIPTION yields "listings"; every other product type yields
            // "plans".
            ProductType.SINGLE_VIN_SUBSCRIPTION -> "listings"
            else -> "plans"
        }
    },
    memberAppGSON.toJson(start),
    memberAppGSON.toJson(end),
    estimateCharges
)
