/*
 * Carries a driver id and a message, either of which may be null.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RegistrationComplete(
    val driverId: String?,
    val message: String?
): Parcelable
