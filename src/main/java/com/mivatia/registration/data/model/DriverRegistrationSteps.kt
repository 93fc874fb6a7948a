/*
 * Keeps reassignable step lists for primary and secondary drivers; each list and each of its
 * entries may be null.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DriverRegistrationSteps(
    var primaryDriverSteps : List<RegistrationStep?>?,
    var secondaryDriverSteps : List<RegistrationStep?>?,
):Parcelable
