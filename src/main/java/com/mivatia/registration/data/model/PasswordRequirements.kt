package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PasswordRequirements(
	val requirmentId: String,
	val rooftopId: String,
	val description: String,
	val regex: String,
	val priority: Int
) : Parcelable {

	// A blank password only passes when no pattern is required.
	fun satisfied(password: String?) =
		if (password.isNullOrBlank()) {
			regex.isBlank()
		} else {
			// matches needs the whole password to fit the pattern, and an invalid regex throws
			// here.
			password.matches(Regex(regex))
		}
}
