/*
 * Holds one non-null requirements string, passed between components as Parcelable.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CreatePassword(val requirements: String) : Parcelable
