/*
 * Serializable response whose three fields all default to null, so any of them may be absent.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class CodeGeneratedResponse(val secondsBeforeReAttempt: Int? = null,
                                 val timeoutSecondsRemaining: Int? = null,
                                 val message: String? = null) : Serializable
