/*
 * Models one route leg read from JSON: its distance, duration, start and end addresses and
 * locations, and a list of steps.
 */
package com.mivatia.common.domain

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Snake_case JSON keys map through SerializedName, and any field absent from the JSON stays null.
 */
data class GoogleRouteLeg(
    var distance: GoogleDistance? = null,
    var duration: GoogleDuration? = null,
    @SerializedName("end_address")
    var endAddress: String? = null,
    @SerializedName("end_location")
    var endLocation: GoogleLocation? = null,
    @SerializedName("start_address")
    var startAddress: String? = null,
    @SerializedName("start_location")
    var startLocation: GoogleLocation? = null,
    var steps: List<GoogleRouteStep>? = null): Serializable
