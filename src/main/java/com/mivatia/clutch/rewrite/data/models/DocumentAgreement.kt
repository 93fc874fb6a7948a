package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

/**
 * @param [documentId] The identifier of the document
 * @param [header] The header text
 * @param [footer] The footer text
 * @param [summary] (or title) A short summary of the document involved
 * @param [documentLink] If present, a link to the document
 * @param [documentLinkText] If present, the text that can be used with [documentLink]
 * @param [buttonText] The text to be used on the agreement button
 */
data class DocumentAgreement(val documentId: String?,
                             val header: String?,
                             val footer: String?,
                             val summary: String?,
                             val documentLinkText: String?,
                             val documentLink: String?,
                             val buttonText: String?) : Serializable
