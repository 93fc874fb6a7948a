/*
 * Groups an axis's values under its axisId, with an optional title and details text.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class OdrDetailsAxis(
    val axisId: String,
    val title: String?,
    val details: String?,
    val values: List<OdrDetailsAxisValue>
) : Serializable
