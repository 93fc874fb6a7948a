/*
 * Uploads raw bytes as one multipart part whose field name and filename are both "document".
 */
package com.mivatia.clutch.rewrite.network

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun ClutchServiceApiInterface.uploadDocument(
    documentType: String?,
    documentBytes: ByteArray,
    mimeType: String?
) = uploadDocument(
    documentType = documentType,
    file = MultipartBody.Part.createFormData(
        "document",
        "document",
        documentBytes.toRequestBody(mimeType?.toMediaTypeOrNull(), 0, documentBytes.size)
    )
)
