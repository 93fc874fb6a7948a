/*
 * Parcelable wrapper around a single password value, which may be null.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PasswordStrengthRequest(val password: String?) : Parcelable
