/*
 * One image's URL, width, height and vehicle name; numbers default to zero, text to null.
 */
package com.mivatia.common.domain

import java.io.Serializable

data class VehicleImage(
        val imageUrl: String? = null,
        val width: Int = 0,
        val height: Int = 0,
        val vehicleName: String? = null
): Serializable
