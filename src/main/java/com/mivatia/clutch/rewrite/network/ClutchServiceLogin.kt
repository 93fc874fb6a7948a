/*
 * Wraps a nullable phone and password, unchecked, in LogInCredentials and calls the interface's
 * member login overload.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.rewrite.data.models.LogInCredentials

suspend fun ClutchServiceApiInterface.login(phone: String?, password: String?) =
    login(
        LogInCredentials(phone, password)
    )
