/*
 * Serializable checklist with an id, a name and an optional, replaceable list of sections.
 */
package com.mivatia.common.domain

import java.io.Serializable

data class Checklist(val checklistId: String, val name: String, var sections: List<ChecklistSection>?): Serializable
