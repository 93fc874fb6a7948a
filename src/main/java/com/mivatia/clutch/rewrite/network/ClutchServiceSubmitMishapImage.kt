/*
 * Sends an incident's image body through clutchServiceApi and returns that call's result directly.
 */
package com.mivatia.clutch.rewrite.network

import okhttp3.RequestBody

internal suspend fun ClutchService.submitMishapImage(incidentId: String, image: RequestBody) =
    clutchServiceApi.submitMishapImage(incidentId, image)
