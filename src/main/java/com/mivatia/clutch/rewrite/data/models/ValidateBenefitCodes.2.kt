/*
 * Forwards the given ValidateBenefitCodes object unchanged to the shared service API's
 * validateBenefitCodes call, suspending until it returns.
 */
package com.mivatia.clutch.rewrite.data.models

import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.data.models.ValidateBenefitCodes

suspend fun validateBenefitCodes(codes: ValidateBenefitCodes) =
    ClutchService.clutchServiceApi.validateBenefitCodes(codes)
