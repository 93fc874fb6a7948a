/*
 * Pairs a plate number with its state; toString gives "CA 123", state first.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class LicensePlate(val licenseNumber: String, val state: String) : Serializable {
    override fun toString(): String = "$state $licenseNumber"
}
