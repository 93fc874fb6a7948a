/*
 * Serializable pair of an image URL and its format label.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class SingleVinDetailImage(
    val url: String,
    val imageFormat: String
) : Serializable
