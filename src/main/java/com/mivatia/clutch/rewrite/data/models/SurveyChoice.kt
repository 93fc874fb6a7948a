/*
 * One answer option on a page: its id, text, image URL and an optional list of page ids.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class SurveyChoice(
        val surveyPageChoiceId: String,
        val text: String,
        val imageUrl: String,
        val followingSurveyPageIds: List<String>?) : Serializable
