/*
 * Calls clutchServiceApi.submitMishap with the incident and returns its result unchanged.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.rewrite.data.models.Incident

internal suspend fun ClutchService.submitMishap(incident: Incident) = clutchServiceApi.submitMishap(incident)
