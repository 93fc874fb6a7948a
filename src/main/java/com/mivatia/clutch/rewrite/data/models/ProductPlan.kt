/*
 * Serializable product plan summary in which every field but id may be null.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class ProductPlan(
    val id: String,
    val name: String?,
    val description: String?,
    val iconUrl: String?,
    val fee: String?
) : Serializable
