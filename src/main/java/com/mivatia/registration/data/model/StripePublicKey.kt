/*
 * Wraps a single key string so it can travel as a Parcelable.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class StripePublicKey(
    val key: String
) : Parcelable
