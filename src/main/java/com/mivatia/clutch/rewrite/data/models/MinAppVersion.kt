/*
 * Serializable minimum-version data: optional prompt, required flag and upgrade URL, each
 * nullable.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class MinAppVersion(
    val prompt: String?,
    val required: Boolean?,
    val upgradeUrl: String?
) : Serializable
