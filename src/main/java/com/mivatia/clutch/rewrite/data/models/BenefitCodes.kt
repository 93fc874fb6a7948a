/*
 * Wraps a list of benefit codes; unlike its elements, it is not Serializable.
 */
package com.mivatia.clutch.rewrite.data.models

data class BenefitCodes(val benefitCodes: List<BenefitCode>)
