/*
 * Explains why a benefit code conflicts: a required message, an optional failure type, a non-null
 * list of duplicated codes and an allowed maximum.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class BenefitConflict(
    val code: String?,
    val failureMessage: String,
    val validationFailureType: String?,
    val invalidCodeType: InvalidCodeType?,
    val duplicatedCodes: List<String>,
    val maxAllowedCode: Int?) : Serializable
{
    // Only two invalid-code reasons are modeled.
    enum class InvalidCodeType { EXPIRED_CODE, CODE_NOT_FOUND }
}
