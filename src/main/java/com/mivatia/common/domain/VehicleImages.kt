/*
 * A mutable, serializable group of VehicleImage entries with an id and title; every field starts
 * null.
 */
package com.mivatia.common.domain

import java.io.Serializable
import java.util.ArrayList

data class VehicleImages(
        var id: String? = null,
        var title: String? = null,
        var images: ArrayList<VehicleImage>? = null
): Serializable
