/*
 * Carries a person's name, email address and vehicle as one interest-form record.
 */
package com.mivatia.clutch.rewrite.data.models

import android.os.Parcelable
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class VehicleInterestForm(
    val firstName: String,
    val lastName: String,
    val emailAddress: String,
    val vehicle: String
) : Parcelable, Serializable
