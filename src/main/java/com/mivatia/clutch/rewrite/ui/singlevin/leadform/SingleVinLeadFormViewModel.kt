/*
 * Sends a filled-in vehicle interest form through ClutchService, always tagged with
 * ProductType.SINGLE_VIN_SUBSCRIPTION. The call suspends, so it must be invoked from a coroutine,
 * and its outcome comes back as an ApiCall.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.leadform

import com.mivatia.clutch.rewrite.data.models.VehicleInterestForm
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.registration.data.ProductType
import com.mivatia.shared.data.ApiCall
import com.mivatia.shared.ui.base.viewmodel.BaseViewModel

class SingleVinLeadFormViewModel : BaseViewModel() {

    suspend fun submitVehicleInterestFormPrompt(
        vehicleInterestForm: VehicleInterestForm
    ): ApiCall<Any> =
        ClutchService.submitVehicleInterestFormPrompt(
            productType = ProductType.SINGLE_VIN_SUBSCRIPTION,
            vehicleInterestForm = vehicleInterestForm,
        )
}
