/*
 * Holds optional values carried by a deep link, each defaulting to null when absent.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class BranchDeepLinkData(
        val rooftopId: String? = null,
        val referralId: String? = null,
        val anonymousId: String? = null,
        val promoCode: String? = null
) : Serializable
