/*
 * Pairs a page id with an optional parent page id; marked deprecated.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

@Deprecated("Survey page order data class is deprecated for v2 of endpoint.")
data class SurveyPageOrder(
    val pageId: String,
    val parentId: String?
): Serializable
