/*
 * Requests upload instructions for one document type from the shared clutchServiceApi, passing the
 * string unchanged.
 */
package com.mivatia.clutch.rewrite.network

suspend fun getUploadInstructions(
    documentType: String
) = ClutchService.clutchServiceApi.getUploadInstructions(documentType)
