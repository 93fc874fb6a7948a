/*
 * Gives a list of samples a title; a null items list differs from an empty one.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class OdrDetailsSampleWrapper(
    val title: String?,
    val items: List<OdrDetailsSample>?
) : Serializable
