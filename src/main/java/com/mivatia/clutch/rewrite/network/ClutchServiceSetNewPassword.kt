/*
 * Packs the reset token and new password, both nullable and untrimmed, into keyed pairs for the
 * member overload.
 */
package com.mivatia.clutch.rewrite.network

suspend fun ClutchServiceApiInterface.setNewPassword(
    token: String?,
    password: String?
) = setNewPassword(arrayOf(
        "token" to token,
        "password" to password,
    ))
