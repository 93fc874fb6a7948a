package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

/**
 * Model representing the pricing details of a subscription plan.
 */
data class Pricing(
        val recurringFee: String?,
        val termLength: String?,
        val joiningFeeInfo: String?,
        val mileageLimitPerTerm: String?) : Serializable
