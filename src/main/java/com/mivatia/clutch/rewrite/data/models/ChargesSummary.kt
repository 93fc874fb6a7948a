/*
 * Serializable summary of charges: a title, line items, a total estimate and applied discounts,
 * each of which may be null.
 */
package com.mivatia.clutch.rewrite.data.models

import com.mivatia.registration.data.model.LineItems

import java.io.Serializable

data class ChargesSummary(
        val title: String?,
        val lineItems: List<LineItems>?,
        val totalEstimate: String?,
        val appliedDiscountsLineItem: AppliedDiscountsLineItem?
) : Serializable
