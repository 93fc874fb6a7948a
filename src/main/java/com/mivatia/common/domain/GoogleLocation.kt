/*
 * Holds a latitude and longitude from a directions response, both defaulting to 0.0, and converts
 * them to a Maps LatLng.
 */
package com.mivatia.common.domain

import com.google.android.gms.maps.model.LatLng

import java.io.Serializable

/**
 * Location model object
 */
data class GoogleLocation(var lat: Double = 0.0, var lng: Double = 0.0) : Serializable {

    fun asLatLng(): LatLng = LatLng(lat, lng)
}
