/*
 * Holds a polyline string, which Gson fills from the JSON key points.
 */
package com.mivatia.common.domain

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GooglePolylinePoints(@SerializedName("points") var point: String? = null): Serializable
