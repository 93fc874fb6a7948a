package com.mivatia.clutch.rewrite.network

/**
 * token and password are sent as keyed pairs, exactly as given.
 */
suspend fun setNewPassword(
    token: String,
    password: String
) = ClutchService.clutchServiceApi.setNewPassword(
        "token" to token,
        "password" to password,
    )
