/*
 * Holds one vehicle's identifiers, make, model and year, with optional color, plate, insurance and
 * image that default to null.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class Vehicle(
    val id: String,
    val vin: String,
    val displayLabel: String,

    val make: String,
    val model: String,
    val year: Int,

    val color: String? = null,

    val licensePlate: LicensePlate? = null,

    val insurancePolicies: List<InsurancePolicies>? = null,

    val imageUrl: String? = null
) : Serializable
