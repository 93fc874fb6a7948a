package com.mivatia.common.identity

import android.graphics.Bitmap
import java.io.Serializable

/**
 * Only urlId is required; norrilinResultId and image may be null.
 */
data class NorrilinImageSubmission(
    val norrilinResultId: String?,
    val urlId: String,
    val image: Bitmap?): Serializable
