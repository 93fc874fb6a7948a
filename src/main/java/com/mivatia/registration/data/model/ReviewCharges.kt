/*
 * Parcelable prompt for review_charges, holding two submit strings.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ReviewCharges(
        val submit: String,
        val secondarySubmit: String
) : Parcelable
