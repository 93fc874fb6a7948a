/*
 * Models a directions response deserialized with Gson and turns it into values ready for a map.
 * Only the first route is used: the polyline covers all of its legs, while the start, end,
 * distance and time come from that route's first leg through getDefaultLeg. When routes or legs
 * are missing, the accessors return null, an empty string or a styled polyline with no points.
 */
package com.mivatia.common.domain

import android.graphics.Color
import com.mivatia.common.utilities.DimensionUtils
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GoogleDirections(
        @SerializedName("geocoded_waypoints") var geocodedWaypoints: MutableList<GoogleGeocodedWaypoints>? = null,
        var routes: MutableList<GoogleRoutes>? = null,
        var status: String? = null) : Serializable {

    private fun getDefaultLeg(): GoogleRouteLeg? {
        // Null when routes is null or empty, or when the first route has no legs.
        return routes?.firstOrNull()?.legs?.firstOrNull()
    }

    fun getDirectionsPolyline(): PolylineOptions {
        val polylineSettings = PolylineOptions()
        // The line width is given in dp and converted to pixels, so it looks the same on every
        // screen density.
        polylineSettings.width(DimensionUtils.Factory.dpToPx(4f))
        polylineSettings.color(Color.BLACK)

        // Any route after the first is ignored; with no routes, the styled options come back with
        // no points.
        routes?.getOrNull(0)?.let { routes ->
            val legs = routes.legs
            legs?.forEach {
                val steps = it.steps
                // A leg without steps falls back to a straight segment between its start and end
                // locations, which must then be present.
                if (steps.isNullOrEmpty()) {
                    val startLocation = it.startLocation!!
                    polylineSettings.add(LatLng(startLocation.lat, startLocation.lng))
                    val endLocation = it.endLocation!!
                    polylineSettings.add(LatLng(endLocation.lat, endLocation.lng))
                } else {
                    it.steps!!.forEach { step ->
                        val polyline = step.polyline
                        // Steps with an encoded polyline add every decoded point; other steps add
                        // only their start and end points.
                        if (polyline != null && !polyline.point.isNullOrEmpty()) {
                            val points = GoogleDirectionsUtils.Factory.decodePoly(step.polyline?.point)
                            polylineSettings.addAll(points)
                        } else {
                            val startLocation = step.startLocation!!
                            polylineSettings.add(LatLng(startLocation.lat, startLocation.lng))
                            val endLocation = step.endLocation!!
                            polylineSettings.add(LatLng(endLocation.lat, endLocation.lng))
                        }
                    }
                }
            }
        }
        return polylineSettings
    }

    fun getEndPosition(): LatLng? {
        val locationData = getDefaultLeg()?.endLocation
        locationData?.let {
            return it.asLatLng()
        }
        return null
    }

    fun getEstimatedDistance(): String {
        // Returns the first leg's display text, or an empty string if any link in the chain is
        // null.
        return getDefaultLeg()?.distance?.text ?: ""
    }

    fun getEstimatedTime(): String {
        return getDefaultLeg()?.duration?.text ?: ""
    }

    fun getStartPosition(): LatLng? {
        val locationData = getDefaultLeg()?.startLocation
        locationData?.let {
            return it.asLatLng()
        }
        return null
    }
}
