/*
 * Parcelable prompt for scan_drivers_license, holding one scan string.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ScanDriversLicense(
        val scan: String
) : Parcelable
