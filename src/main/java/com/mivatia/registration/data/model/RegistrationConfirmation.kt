/*
 * Groups titles, info text, a button title and a list of line items into one Parcelable; every
 * field defaults to null, so any subset may be set.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RegistrationConfirmation(
    val title: String? = null,
    val info: String? = null,
    val lineItemsTitle: String? = null,
    val confirmationButtonTitle: String? = null,
    val lineItems: List<LineItems>? = null,
): Parcelable
