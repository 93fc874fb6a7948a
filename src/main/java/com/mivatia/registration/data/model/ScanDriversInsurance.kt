/*
 * Parcelable prompt for capture_insurance, holding one capture string.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ScanDriversInsurance(
        val capture: String
) : Parcelable
