package com.mivatia.clutch.rewrite.data.models

import com.mivatia.registration.data.model.LineItems
import java.io.Serializable

/**
 * Each applied discount becomes one non-bold line item, in list order; no discounts gives no
 * items.
 */
data class AppliedDiscountsLineItem(
    val title: String,
    val appliedDiscounts: List<AppliedDiscount>): Serializable
{
    // The second and fourth LineItems parameters keep their defaults.
    fun getAppliedDiscountsAsLineItems(): List<LineItems> =
        appliedDiscounts.map { LineItems(it.description, price = it.discountAmount, hasBarAbovePrice = false) }
}
