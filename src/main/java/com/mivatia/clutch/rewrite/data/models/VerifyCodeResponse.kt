/*
 * Holds the outcome of a code check: an exists flag plus nullable token, ids and Rooftop.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class VerifyCodeResponse(
    val exists: Boolean,
    val guestSessionToken: String?,
    val preRegistrationId: String?,
    val phoneVerificationId: String?,
    val skin: Rooftop?
) : Serializable
