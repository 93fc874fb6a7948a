/*
 * Hands a survey response to clutchServiceApi.submitSurvey and returns whatever that call yields.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.rewrite.data.models.SurveyResponse

internal suspend fun ClutchService.submitSurvey(response: SurveyResponse) =
    clutchServiceApi.submitSurvey(response)
