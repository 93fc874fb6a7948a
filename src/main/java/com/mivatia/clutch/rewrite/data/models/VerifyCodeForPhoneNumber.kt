/*
 * Packs the code and phone number into one VerifyCodeRequest, in that order, and sends it to the
 * shared API's verification call.
 */
package com.mivatia.clutch.rewrite.data.models

import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.data.models.VerifyCodeRequest

suspend fun verifyCodeForPhoneNumber(code: String, phoneNumber: String) =
    ClutchService.clutchServiceApi.verifyCodeForPhoneNumber(
        VerifyCodeRequest(code, phoneNumber)
    )
