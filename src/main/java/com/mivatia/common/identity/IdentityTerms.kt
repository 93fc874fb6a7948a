/*
 * Wraps terms text and renders it, linking its placeholder to the named document.
 */
package com.mivatia.common.identity

import android.text.Spanned

data class IdentityTerms(
        private val description: String,
        private val documentName: String = "",
        private val documentUrl: String = ""
) {
    val terms: Spanned get() = buildTermsHref(arrayOf(), documentUrl, documentName, description).fromHtml()
}
