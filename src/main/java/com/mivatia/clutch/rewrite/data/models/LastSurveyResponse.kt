/*
 * Pairs a required member id with an optional answer time and result.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable
import org.joda.time.DateTime

data class LastSurveyResponse(
    val memberId: String,
    val answeredAt: DateTime?,
    val lastSurveyResult: SurveyResponse?
) : Serializable
