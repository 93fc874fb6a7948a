/*
 * Fetches the survey by calling getSurvey on the shared ClutchService.clutchServiceApi instance.
 */
package com.mivatia.clutch.rewrite.network

suspend fun getSurvey() = ClutchService.clutchServiceApi.getSurvey()
