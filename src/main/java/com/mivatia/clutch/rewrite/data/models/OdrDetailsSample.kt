/*
 * Pairs an optional text with an optional remote image; either one may be null.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class OdrDetailsSample(
    val text: String?,
    val image: RemoteImage?
) : Serializable
