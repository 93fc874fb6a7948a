/*
 * Serializable request carrying a benefit code, its product type and prior codes, which default to
 * an empty list.
 */
package com.mivatia.clutch.rewrite.data.models

import com.mivatia.registration.data.ProductType
import java.io.Serializable

data class ValidateBenefitCodes (
        val code: String,
        val previousCodes: List<String>? = emptyList(),
        val product: ProductType
): Serializable
