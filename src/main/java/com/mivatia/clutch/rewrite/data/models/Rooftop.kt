/*
 * Serializable dealership rooftop record with id, phones, names, location, timezone and hours,
 * plus a derived country.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class Rooftop(
    val id: String,
    val name: String,
    val conciergePhone: String,
    val salesPhone: String,
    val alternateNames: AlternateNames,
    val timezone: String?,
    val cityName: String,
    val servicingCountry: String,
    val countries: List<String>?,
    val hoursOfOperation: HoursOfOperation
) : Serializable {
    /**
     * Uses the first listed country; a null or empty countries list falls back to "US".
     */
    val rooftopCountry: String
        get() = countries?.firstOrNull() ?: "US"
}
