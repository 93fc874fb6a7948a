/*
 * Pairs a rule's identifier with its text as an immutable value.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class SimpleRule(
		val id: String,
		val text: String
) : Serializable
