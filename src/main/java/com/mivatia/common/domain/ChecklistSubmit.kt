/*
 * Records one checklist item's outcome: a nullable success flag plus a Long completion time.
 */
package com.mivatia.common.domain

data class ChecklistSubmit(val itemId: String, val isSuccessful: Boolean?, val completionTime: Long)
