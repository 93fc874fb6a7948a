/*
 * Holds one route step's distance, duration, start and end locations and polyline, all nullable
 * and defaulting to null.
 */
package com.mivatia.common.domain

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson fills startLocation and endLocation from the JSON keys start_location and end_location.
 */
data class GoogleRouteStep(
        var distance: GoogleDistance? = null,

        var duration: GoogleDuration? = null,

        @SerializedName("start_location")
        var startLocation: GoogleLocation? = null,

        @SerializedName("end_location")
        var endLocation: GoogleLocation? = null,

        var polyline: GooglePolylinePoints? = null) : Serializable
