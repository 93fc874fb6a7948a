/*
 * Parcelable holder for an agreement term whose fields are all nullable and mutable, so it can
 * travel between Android components partly filled.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Term(
    var id: String? = null,
    var description: String? = null,
    var name: String? = null,
    var link: String? = null,
    var agreementType: String? = null,
    var requiredForPrimaryDriver: Boolean? = null,
    var requiredForSecondaryDriver: Boolean? = null
) : Parcelable
