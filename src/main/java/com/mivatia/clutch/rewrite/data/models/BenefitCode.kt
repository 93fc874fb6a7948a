/*
 * Describes one benefit code, with optional details and an optional conflict reported for it.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class BenefitCode(
    val currentCode: String,
    val name: String?,
    val description: String?,
    val benefitDetails: List<BenefitDetail>?,
    val conflict: BenefitConflict?) : Serializable
