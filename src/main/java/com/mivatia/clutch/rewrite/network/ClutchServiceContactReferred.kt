package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.rewrite.data.models.ReferralContact

/**
 * The single contact is sent as a one-element "contacts" list.
 */
internal suspend fun ClutchService.contactReferred(contact: ReferralContact): Any =
    clutchServiceApi.contactReferred("contacts" to listOf(contact))
