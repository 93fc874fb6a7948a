/*
 * Serializable record of a booking's ratings and comments, where every field is optional so
 * partial data can be built.
 */
package com.mivatia.clutch.rewrite.data.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BookingRating(
        val id: String? = null,
        @SerializedName("rating") private val oldRating: Int? = null,

        val likabilityRating: Int? = null,
        val fitRating: Int? = null,
        val serviceRating: Int? = null,
        val comments: String? = null,
        val ratingMember: String? = null
) : Serializable {

    // Prefers the fit rating, falling back to the legacy "rating" value
    val rating: Int?
        get() =  fitRating ?: oldRating

}
