/*
 * Serializable wrapper around a single optional link text string.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class UploadDocumentNextStep(
    val linkText: String?
) : Serializable
