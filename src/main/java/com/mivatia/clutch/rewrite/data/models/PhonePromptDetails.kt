/*
 * Serializable prompt pairing optional text with an optional list of member agreements.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class PhonePromptDetails(
    val text: String?,
    val agreements: List<MemberAgreement>?
) : Serializable
