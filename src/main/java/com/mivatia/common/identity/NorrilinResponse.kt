/*
 * Pairs two required string ids, norrilinResultId and mobileVerifyRunId, in a serializable holder.
 */
package com.mivatia.common.identity

import java.io.Serializable

data class NorrilinResponse(
        val norrilinResultId: String,
        val mobileVerifyRunId: String
): Serializable
