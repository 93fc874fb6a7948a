/*
 * Pairs nullable booking options with benefit codes that default to null.
 */
package com.mivatia.clutch.rewrite.data.models

import com.mivatia.registration.data.model.AxisValue

data class EstimateCharges(
    val bookingOptions: List<AxisValue>?,
    val benefitCodes: List<String>? = null
)
