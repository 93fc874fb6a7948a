/*
 * Serializable pair of a validity flag and an optional message.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class Valid(val valid: Boolean,
                       val message: String?): Serializable
