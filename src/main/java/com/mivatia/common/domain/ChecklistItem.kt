/*
 * Serializable checklist entry whose completion and skip outcomes and times stay null until
 * recorded. canReject and canSkip default to false, and fontColor is optional.
 */
package com.mivatia.common.domain

import java.io.Serializable
import java.util.Calendar

data class ChecklistItem(val itemId: String, val text: String, val fontColor: String? = null,
                         var isSuccessful: Boolean? = null, var completeTime: Calendar? = null,
                         var skipped: Boolean? = null, var skippedTime: Calendar? = null,
                         val canReject: Boolean = false, val canSkip: Boolean = false) : Serializable
