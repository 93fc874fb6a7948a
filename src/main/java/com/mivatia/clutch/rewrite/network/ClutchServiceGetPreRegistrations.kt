/*
 * Forwards a pre-registration lookup by id straight to the API client.
 */
package com.mivatia.clutch.rewrite.network

suspend fun ClutchService.getPreRegistrations(preRegistrationId: String) =
        clutchServiceApi.getPreRegistrations(preRegistrationId)
