/*
 * Pairs a required list of AxisValue specs with one required Pricing value.
 */
package com.mivatia.clutch.rewrite.data.models

import com.mivatia.registration.data.model.AxisValue
import java.io.Serializable

data class ListingOptionResult(
    val specs: List<AxisValue>,
    val pricing: Pricing
) : Serializable
