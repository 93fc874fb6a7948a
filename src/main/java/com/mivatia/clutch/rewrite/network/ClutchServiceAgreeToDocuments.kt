package com.mivatia.clutch.rewrite.network

/**
 * A null list still sends the "documentIds" key, with an empty list.
 */
internal suspend fun ClutchService.agreeToDocuments(documentIds: List<String>?): Any =
    clutchServiceApi.agreeToDocuments("documentIds" to (documentIds ?: emptyList()))
