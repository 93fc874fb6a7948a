package com.mivatia.clutch.rewrite.network

/**
 * email is sent under the key "email" untrimmed, unlike the signup fields.
 */
suspend fun requestPasswordReset(email: String) = ClutchService.clutchServiceApi
    .requestPasswordReset("email" to email)
