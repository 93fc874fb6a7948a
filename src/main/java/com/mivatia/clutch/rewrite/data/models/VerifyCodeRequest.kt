/*
 * Carries a code and a phone number together; either one may be null.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class VerifyCodeRequest(
    val code: String?,
    val phoneNumber: String?
) : Serializable
