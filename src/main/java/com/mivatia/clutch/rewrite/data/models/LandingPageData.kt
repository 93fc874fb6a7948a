/*
 * Carries one nullable text value as a Serializable data object.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class LandingPageData(
    val text: String?
) : Serializable
