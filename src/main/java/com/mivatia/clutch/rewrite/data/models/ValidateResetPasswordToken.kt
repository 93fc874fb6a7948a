/*
 * Passes the token string unchanged to the shared API's validateResetPasswordToken call and
 * returns its result.
 */
package com.mivatia.clutch.rewrite.data.models

import com.mivatia.clutch.rewrite.network.ClutchService

suspend fun validateResetPasswordToken(token: String) =
    ClutchService.clutchServiceApi.validateResetPasswordToken(token)
