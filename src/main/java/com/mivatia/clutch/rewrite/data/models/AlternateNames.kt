/*
 * Holds alternate display names for one entity. Gson reads them from JSON, where @SerializedName
 * maps the hyphenated keys onto these properties.
 */
package com.mivatia.clutch.rewrite.data.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property is nullable, so a JSON key that is absent leaves its value null.
 */
data class AlternateNames(
    @SerializedName("clutch-footer-value")
    val clutchFooterValue: String?,
    @SerializedName("concierge-display-name")
    val conciergeDisplayName: String?,
    @SerializedName("consumer-display-name")
    val consumerDisplayName: String?,
    @SerializedName("legal-name")
    val legalName: String?,
    @SerializedName("clutch-footer-title")
    val clutchFooterTitle: String?
): Serializable
