/*
 * Holds a survey's prompt texts, its pages and a starting page order; both lists may be null.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class Survey(
        val surveyId: String,
        val surveyPromptTitle: String,
        val surveyPromptBody: String,
        val surveyPromptButton: String,
        val surveyPages: List<SurveyPage>?,
        val initialSurveyPageOrder: List<String>?,
) : Serializable
