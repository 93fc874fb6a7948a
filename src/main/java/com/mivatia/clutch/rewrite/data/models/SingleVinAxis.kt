/*
 * Describes one axis by its id and title, its list of allowed values, and a default value string.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class SingleVinAxis(
		val axisId: String,
		val title: String,
		val values: List<SingleVinAxisValue>,
		val defaultValue: String
) : Serializable
