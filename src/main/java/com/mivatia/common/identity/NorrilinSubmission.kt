package com.mivatia.common.identity

import java.io.Serializable

/**
 * A driver's licence as read by the capture SDK, sent with the device GUID. storeOnly asks the
 * server only to keep the data.
 */
data class NorrilinSubmission(
    val deviceGuid: String,
    val nameFirst: String? = null,
    val nameMiddle: String? = null,
    val nameLast: String? = null,
    val nameSuffix: String? = null,
    val address: String? = null,
    val address2: String? = null,
    val address3: String? = null,
    val address4: String? = null,
    val address5: String? = null,
    val address6: String? = null,
    val city: String? = null,
    val state: String? = null,
    val zip: String? = null,
    val county: String? = null,
    val idCountry: String? = null,
    val dateOfBirth: String? = null,
    val issueDate: String? = null,
    val expirationDate: String? = null,
    val license: String? = null,
    val licenseClass: String? = null,
    val restriction: String? = null,
    val endorsements: String? = null,
    val sex: String? = null,
    val eyes: String? = null,
    val hair: String? = null,
    val height: String? = null,
    val weight: String? = null,
    val authenticationResult: String? = null,
    val authenticationResultSummary: List<String>? = null,
    val documentVerificationConfidenceRating: Int? = null,
    val addressVerified: Boolean = false,
    val addressCorrected: Boolean = false,
    val idVerified: Boolean = false,
    val transactionId: String? = null,
    val storeOnly: Boolean = false) : Serializable
