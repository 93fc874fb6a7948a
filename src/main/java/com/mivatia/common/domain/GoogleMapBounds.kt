/*
 * Holds two nullable map corners and converts each to a LatLng on request.
 */
package com.mivatia.common.domain

import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

data class GoogleMapBounds(
    var northeast: GoogleLocation? = null,
    var southwest: GoogleLocation? = null) : Serializable {
    /**
     * A null corner or coordinate becomes 0.0, never a null LatLng.
     */
    fun getNortheast(): LatLng = LatLng(northeast?.lat ?: 0.0, northeast?.lng ?: 0.0)

    fun getSouthwest(): LatLng = LatLng(southwest?.lat ?: 0.0, southwest?.lng ?: 0.0)
}
