/*
 * Enumerates booking lifecycle states that are serializable with the rest of the models.
 */
package com.mivatia.clutch.rewrite.data.models

import androidx.annotation.StringRes

import com.mivatia.clutch.R

import java.io.Serializable

/**
 * Label defaults to null, so only Requested has a string resource; callers must handle null.
 */
enum class BookingStatus(@StringRes val label: Int? = null): Serializable {
    Active,
    Cancelled,
    Confirmed,
    Completed,
    EnRoute,
    Requested(R.string.submitted),
    Delivering,
    LockedIn

}
