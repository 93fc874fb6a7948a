/*
 * Serializable named checklist section with an optional, replaceable list of items.
 */
package com.mivatia.common.domain

import java.io.Serializable

data class ChecklistSection(val sectionId: String, val name: String, var items: List<ChecklistItem>?) : Serializable
