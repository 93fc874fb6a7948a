/*
 * Pairs a nullable registration id with a failed-scan flag that defaults to true, and is not
 * Parcelable.
 */
package com.mivatia.registration.data.model

data class CreateBackupMethodScan(
    val registrationId: String?,
    val failedScan : Boolean = true,
)
