/*
 * Bundles a payment token with customer, funding, registration and rooftop details into one
 * Parcelable value.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Every field defaults to null, so callers may set any subset of them.
 */
@Parcelize
data class IntermediateStripeToken(
    val intermediateId: String? = null,
    val token: String? = null,
    val customerName: String? = null,
    val customerEmail: String? = null,
    val funding: String? = null,
    val registrationId: String? = null,
    val rooftopId: String? = null,
    val message: String? = null
) : Parcelable
