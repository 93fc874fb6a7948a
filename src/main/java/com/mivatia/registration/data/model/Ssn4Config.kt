/*
 * Pairs a list of states with one message, carried as a Parcelable.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Ssn4Config(
    val states: List<String>,
    val message: String
) : Parcelable
