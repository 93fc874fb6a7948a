/*
 * Serializable request body holding a single non-null phone number string.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class CodeGeneratedRequest(val phoneNumber: String): Serializable
