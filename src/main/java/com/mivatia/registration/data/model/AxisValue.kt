/*
 * Pairs a required axis id with a required string value, passable both as a Parcelable and through
 * Java serialization.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AxisValue(
    val axisId: String,
    val value: String
) : Parcelable, Serializable
