/*
 * Records the choice ids picked on one page; both methods change the list in place and return this
 * for chaining.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class SurveyPageResponse(
        val surveyPageId: String,
        val surveyPageChoiceIds: MutableList<String>): Serializable {

    fun addChoice(choice: SurveyChoice): SurveyPageResponse {
        // There is no duplicate check, so adding a choice twice stores its id twice.
        surveyPageChoiceIds.add(choice.surveyPageChoiceId)
        return this
    }

    fun removeChoice(choice: SurveyChoice): SurveyPageResponse {
        // Only the first matching id is removed; an id not in the list changes nothing.
        surveyPageChoiceIds.remove(choice.surveyPageChoiceId)
        return this
    }
}
