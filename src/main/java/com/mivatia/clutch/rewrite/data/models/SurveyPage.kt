/*
 * One survey page with answer limits and choices; the max limit alone decides the choice mode.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class SurveyPage(
        val surveyPageId: String,
        val surveyMinAnswers: Int,
        val surveyMaxAnswers: Int,
        val orderedSurveyAnswers: Boolean,
        val title: String,
        val surveyChoices: List<SurveyChoice>) : Serializable {

    /**
     * A max of exactly 1 gives Single; any other max, even 0, gives Multi.
     */
    val choiceMode: ChoiceMode
        get() =
            if (surveyMaxAnswers == 1) ChoiceMode.Single
            else ChoiceMode.Multi
}
