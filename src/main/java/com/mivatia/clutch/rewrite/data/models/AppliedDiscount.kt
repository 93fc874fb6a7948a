/*
 * Pairs a discount's description with its amount, which is kept as text.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class AppliedDiscount(
    val description: String, val discountAmount: String): Serializable
