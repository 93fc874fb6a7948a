/*
 * Parcelable validity flag plus an optional message that stays null unless supplied.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PasswordStrengthResponse(
	val valid: Boolean,
	val message: String? = null
) : Parcelable
