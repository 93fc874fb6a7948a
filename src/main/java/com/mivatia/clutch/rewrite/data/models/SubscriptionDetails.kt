/*
 * Serializable record; all five fields, fees and mileage included, are non-null strings.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class SubscriptionDetails(
    val id: String,
    val recurringFee: String,
    val subscriptionTerm: String,
    val monthlyMileageLimit: String,
    val oneTimeFeeMsg: String
    ) : Serializable
