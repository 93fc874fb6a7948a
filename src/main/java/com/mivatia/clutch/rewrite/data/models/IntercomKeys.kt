/*
 * Bundles three non-null Intercom credential strings into one Serializable value.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class IntercomKeys(
    val appId: String, val androidKey: String,
    val accessToken: String
) : Serializable
