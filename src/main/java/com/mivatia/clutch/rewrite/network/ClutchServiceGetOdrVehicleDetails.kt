/*
 * Fetches one ODR vehicle's details, turning both DateTimes into strings via memberAppGSON.toJson.
 */
package com.mivatia.clutch.rewrite.network

import org.joda.time.DateTime

suspend fun ClutchServiceApiInterface.getOdrVehicleDetails(id: String, start: DateTime, end: DateTime) =
    getOdrVehicleDetails(
        id,
        memberAppGSON.toJson(start),
        memberAppGSON.toJson(end)
    )
