/*
 * Full product detail record that nests the sample wrapper and the axis list, both built from the
 * other Serializable models in this package.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

/**
 * Only id is required; allowNotes defaults to false and every other field defaults to null.
 */
data class OdrProductDetails(
    val id: String,
    val image: RemoteImage? = null,
    val name: String? = null,
    val recurringFee: String? = null,
    val oneTimeFee: String? = null,
    val sample: OdrDetailsSampleWrapper? = null,
    val axes: List<OdrDetailsAxis>? = null,
    val allowNotes: Boolean = false,
    val totalPrice: String? = null
) : Serializable
