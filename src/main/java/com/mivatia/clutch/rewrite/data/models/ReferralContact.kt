/*
 * Serializable referral contact: name and phone, with optional status and credit count.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class ReferralContact(
    val contactName: String,
    val phoneNumber: String,
    val status: String? = null,
    val credits: Int? = null
) : Serializable
