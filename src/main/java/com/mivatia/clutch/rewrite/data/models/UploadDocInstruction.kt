/*
 * Serializable holder for instruction text plus an optional link name and URL.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class UploadDocInstruction(
    var text: String?,
    var linkName: String?,
    var linkUrl: String?
) : Serializable
