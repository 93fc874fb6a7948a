/*
 * Decodes encoded polyline strings, such as the step polylines in directions responses, into lists
 * of LatLng points. It is stateless and is called through the Factory companion.
 */
package com.mivatia.common.domain

import com.google.android.gms.maps.model.LatLng

import java.util.ArrayList

class GoogleDirectionsUtils {

    companion object Factory {

        /**
         * Method to decode polyline points
         */
        fun decodePoly(encoded: String?): List<LatLng> {
            if (encoded != null) {
                val poly = ArrayList<LatLng>()
                var index = 0
                val len = encoded.length
                var lat = 0
                var lng = 0
                while (index < len) {
                    var b: Int
                    var shift = 0
                    var result = 0
                    do {
                        // Each character minus 63 gives a 6-bit chunk: its low 5 bits are data,
                        // placed least-significant first, and bit 0x20 means another chunk
                        // follows.
                        b = encoded[index++].code - 63
                        result = result or (b and 0x1f shl shift)
                        shift += 5
                    } while (b >= 0x20)
                    // An odd result marks a negative value; for example, 3 decodes to -2 and 2
                    // decodes to 1. Each value is a change from the previous point.
                    val dLat = if (result and 1 != 0) (result shr 1).inv() else result shr 1
                    lat += dLat

                    shift = 0
                    result = 0
                    do {
                        b = encoded[index++].code - 63
                        result = result or (b and 0x1f shl shift)
                        shift += 5
                    } while (b >= 0x20)
                    val dLng = if (result and 1 != 0) (result shr 1).inv() else result shr 1
                    lng += dLng

                    // Coordinates are accumulated as integers scaled by 1e5, so 3850000 becomes
                    // 38.5.
                    val p = LatLng(lat.toDouble() / 1E5, lng.toDouble() / 1E5)
                    poly.add(p)
                }
                return poly
            }
            // A null input yields an empty list.
            return emptyList()
        }
    }
}
