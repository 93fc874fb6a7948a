/*
 * One detail of a benefit, with optional recurrence and expiration text.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class BenefitDetail(
    val detail: String?,
    val recurrenceOpt: String?,
    val expirationOpt: String?) : Serializable
