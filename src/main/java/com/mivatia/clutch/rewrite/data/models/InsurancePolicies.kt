/*
 * Holds one insurance policy record with every field nullable; each date appears both as a string
 * and as a Joda DateTime.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable
import org.joda.time.DateTime

data class InsurancePolicies(
    val policyNumber: String?,
    val effectiveDate: String?,
    val expirationDate: String?,
    val effectiveDateMs: DateTime?,
    val expirationDateMs: DateTime?,
    val state: String?,
    val provider: String?,
    val namedInsured: String?
) : Serializable
