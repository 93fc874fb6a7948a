/*
 * Holds one non-null signup string, passed between components as Parcelable.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CreateAccount(
    val signup: String
) : Parcelable
