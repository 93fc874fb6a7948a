/*
 * Holds the backup method's result id, which may be null.
 */
package com.mivatia.registration.data.model

data class NorrilinBackupMethodResult(
    val norrilinResultId: String?,
)
