/*
 * Fetches the vehicle interest form prompt for one ProductType by forwarding it to
 * clutchServiceApi.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.registration.data.ProductType

suspend fun getVehicleInterestFormPrompt(
    product: ProductType
) = ClutchService.clutchServiceApi.getVehicleInterestFormPrompt(product)
