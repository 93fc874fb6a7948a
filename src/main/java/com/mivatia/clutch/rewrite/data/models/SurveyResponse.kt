/*
 * A survey's id with its per-page responses; the page list can be replaced.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class SurveyResponse(
        val surveyId: String,
        var surveyPages: List<SurveyPageResponse>) : Serializable
