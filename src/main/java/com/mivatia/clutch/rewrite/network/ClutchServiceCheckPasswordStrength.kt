/*
 * Checks a password's strength by wrapping it, possibly null, in a request body.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.registration.data.model.PasswordStrengthRequest

internal suspend fun ClutchServiceApiInterface.checkPasswordStrength(password: String?) =
    checkPasswordStrength(PasswordStrengthRequest(password))
