/*
 * Sends one referred contact as a one-item "contacts" list, so a null becomes a list element.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.rewrite.data.models.ReferralContact

internal suspend fun ClutchServiceApiInterface.contactReferred(contact: ReferralContact?) =
    contactReferred("contacts" to listOf(contact))
