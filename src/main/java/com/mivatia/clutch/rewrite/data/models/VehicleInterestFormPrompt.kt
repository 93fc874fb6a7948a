/*
 * Holds the texts for an interest-form prompt and its page; only the text box placeholder may be
 * null.
 */
package com.mivatia.clutch.rewrite.data.models

import android.os.Parcelable
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class VehicleInterestFormPrompt(
    val prompt: String,
    val callToAction: String,

    val pageTitle: String,
    val pageDescription: String,
    val pageTextBoxTitle: String,
    val pageTextBoxPlaceholder: String?,
    val submitButton: String,
) : Parcelable, Serializable
