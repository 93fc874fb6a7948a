package com.mivatia.clutch.rewrite.network

import com.mivatia.registration.data.ProductType

/**
 * Calls {@link ClutchServiceApiInterface.getPriceTiersAndAppliedDiscounts}
 *
 * @see ClutchServiceApiInterface.getPriceTiersAndAppliedDiscounts
 */
suspend fun getPriceTiersAndAppliedDiscounts(
    productType: ProductType,
    rooftopId: String,
    promoCode: String,
    referralId: String,
    discountPackageId: String
) = ClutchService.clutchServiceApi.getPriceTiersAndAppliedDiscounts(
    productType,
    rooftopId,
    promoCode,
    referralId,
    discountPackageId
)
