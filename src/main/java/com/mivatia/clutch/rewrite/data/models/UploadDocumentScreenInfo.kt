/*
 * Serializable holder, all fields nullable, for an upload-document screen's title, instructions,
 * accepted content types, next step and document type.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class UploadDocumentScreenInfo(
        val title: String?,
        val instructions: List<UploadDocInstruction>?,
        val acceptedContentTypes: List<String>?,
        val nextStep: UploadDocumentNextStep?,
        val documentType: String?
): Serializable
