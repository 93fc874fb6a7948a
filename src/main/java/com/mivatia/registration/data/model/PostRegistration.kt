/*
 * Parcelable holder for one required, non-null pending-review message string.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PostRegistration(
	val pendingReviewMessage: String
) : Parcelable
