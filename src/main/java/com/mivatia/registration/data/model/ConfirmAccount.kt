/*
 * Holds one non-null confirm string, passed between components as Parcelable.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ConfirmAccount(val confirm: String) : Parcelable
