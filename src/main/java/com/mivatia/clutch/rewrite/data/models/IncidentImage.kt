/*
 * Pairs an image identifier with its URL; both are required and non-null.
 */
package com.mivatia.clutch.rewrite.data.models

data class IncidentImage(
    val imageId: String,
    val url: String
) : java.io.Serializable
