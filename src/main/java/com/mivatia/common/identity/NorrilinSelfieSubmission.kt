/*
 * Holds a required match flag and integer confidence rating; the device, liveliness, transaction
 * and error fields may be null.
 */
package com.mivatia.common.identity

import java.io.Serializable

data class NorrilinSelfieSubmission(
    val deviceGuid: String?,
    val faceLivelinessDetection: Boolean?,
    val transactionId: String?,
    val errorMessage: String?,
    val facialMatchConfidenceRating: Int,
    val isMatch: Boolean): Serializable
