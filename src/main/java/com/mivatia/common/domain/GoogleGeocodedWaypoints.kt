package com.mivatia.common.domain

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Geocoded waypoint model object
 */
data class GoogleGeocodedWaypoints(
        @SerializedName("geocoder_status") var geocoderStatus: String? = null,
        @SerializedName("place_id") var placeId: String? = null,
        var types: MutableList<String>? = null) : Serializable
