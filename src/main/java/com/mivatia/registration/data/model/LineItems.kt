/*
 * One priced line with a title, price, optional details and old price, and a bar flag; it is both
 * Parcelable and Serializable.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import kotlinx.android.parcel.Parcelize

/**
 * Gson fills details from either a "details" or a "description" JSON key.
 */
@Parcelize data class LineItems(
    val title: String,
    @SerializedName(value = "details", alternate = ["description"])
    val details: String? = null,
    val price: String,
    val oldPrice: String? = null,
    val hasBarAbovePrice: Boolean
): Parcelable, Serializable
