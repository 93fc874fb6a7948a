/*
 * Fetches the upgrade options available for the given product type through the shared
 * clutchServiceApi.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.registration.data.ProductType

suspend fun getAvailableUpgradeOptions(productType: ProductType) =
    ClutchService.clutchServiceApi.getAvailableUpgradeOptions(productType)
