/*
 * Holds one non-null payment string, passed between components as Parcelable.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class EnterPayment(val payment: String) : Parcelable
