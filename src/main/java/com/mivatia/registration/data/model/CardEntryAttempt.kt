/*
 * Carries an optional message and optional registration id as a Parcelable value.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CardEntryAttempt(
    val message: String?,
    val registrationId: String?
) : Parcelable
