package com.mivatia.common.domain

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Typed class to hold a response model from the Google Place Auto Complete API
 */
data class GooglePrediction(
    var description: String? = null,
    var id: String? = null,
    @SerializedName("place_id")
    var placeId: String? = null,
    var terms: List<GooglePlaceTerms>? = null) : Serializable {

    /**
     * Gets the value of the first term whose offset matches the given place type
     */
    fun getPlaceTerm(type: GooglePlaceType): String? {
        // A null terms list yields null rather than an empty lookup.
        val terms = terms ?: return null
        // When several terms share an offset, only the first is used.
        val term = terms.firstOrNull{ it.offset == type.offset }
        return term?.value
    }
}
