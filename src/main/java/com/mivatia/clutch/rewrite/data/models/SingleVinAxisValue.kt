/*
 * Pairs a value string with its label; SingleVinAxis keeps a list of these.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class SingleVinAxisValue(
		val value: String,
		val label: String
) : Serializable
