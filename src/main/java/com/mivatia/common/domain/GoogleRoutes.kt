package com.mivatia.common.domain

import com.google.android.gms.maps.model.LatLng

import java.io.Serializable

data class GoogleRoutes(
        var bounds: GoogleMapBounds? = null,

        var copyrights: String? = null,

        var legs: List<GoogleRouteLeg>? = null,

        var overviewPolyline: List<GooglePolylinePoints>? = null,

        var summary: String? = null) : Serializable {

    /**
     * Returns null when bounds is null, through the safe call.
     */
    fun northeast(): LatLng? {

        return bounds?.getNortheast()
    }

    /**
     * Returns null when bounds is null, like northeast().
     */
    fun southwest(): LatLng? {

        return bounds?.getSouthwest()
    }
}
