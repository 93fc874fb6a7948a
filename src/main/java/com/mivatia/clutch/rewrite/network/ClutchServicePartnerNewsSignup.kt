/*
 * Builds a partner news signup request as an array of field-name pairs and sends it through the
 * interface's array-taking overload.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.shared.util.extensions.orNull

/**
 * Each value is trimmed and then passed through orNull, while a null argument stays null. The
 * zipCode argument goes out under the key zip.
 */
suspend fun ClutchServiceApiInterface.partnerNewsSignup(
    emailAddress: String? = null,
    firstName: String? = null,
    lastName: String? = null,
    zipCode: String? = null
) = partnerNewsSignup(arrayOf(
        "emailAddress" to emailAddress?.trim().orNull(),
        "firstName" to firstName?.trim().orNull(),
        "lastName" to lastName?.trim().orNull(),
        "zip" to zipCode?.trim().orNull(),
    ))
