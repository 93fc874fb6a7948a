/*
 * Carries ssnLastFour with a registrationId, both nullable, as a Parcelable.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Ssn4LastFour(
    val ssnLastFour: String?,

    val registrationId: String?
) : Parcelable
