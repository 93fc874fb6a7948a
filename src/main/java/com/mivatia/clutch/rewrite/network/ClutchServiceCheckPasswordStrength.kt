package com.mivatia.clutch.rewrite.network

import com.mivatia.registration.data.model.PasswordStrengthRequest

/**
 * There is no local check; the raw password is wrapped unchanged.
 */
internal suspend fun ClutchService.checkPasswordStrength(password: String): Any =
    clutchServiceApi.checkPasswordStrength(PasswordStrengthRequest(password))
