/*
 * Parcelable terms entry whose text, document name and link are all non-null.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class NorrilinTermsAndConditions(
    val description: String,
    val documentName: String,
    val documentUrl: String,
) : Parcelable
