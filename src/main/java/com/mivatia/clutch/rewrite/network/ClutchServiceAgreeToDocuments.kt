/*
 * Records agreement to documents; a null id list is sent as empty.
 */
package com.mivatia.clutch.rewrite.network

internal suspend fun ClutchServiceApiInterface.agreeToDocuments(documentIds: List<String>?) =
    agreeToDocuments("documentIds" to (documentIds ?: emptyList()))
