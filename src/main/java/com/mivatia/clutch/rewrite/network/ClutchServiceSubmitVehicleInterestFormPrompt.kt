/*
 * Forwards a vehicle interest form, together with its product type, to the matching API call and
 * returns its result.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.rewrite.data.models.VehicleInterestForm
import com.mivatia.registration.data.ProductType

internal suspend fun ClutchService.submitVehicleInterestFormPrompt(
    type: ProductType,
    form: VehicleInterestForm,
) = clutchServiceApi.submitVehicleInterestFormPrompt(type, form)
