/*
 * Forwards the last survey response request straight to the API client.
 */
package com.mivatia.clutch.rewrite.network

suspend fun ClutchService.getLastSurveyResponse() = clutchServiceApi.getLastSurveyResponse()
