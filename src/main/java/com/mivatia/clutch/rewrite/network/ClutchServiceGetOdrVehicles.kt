package com.mivatia.clutch.rewrite.network

import org.joda.time.DateTime

/**
 * Filters travel as a "filters" pair; both times are serialized with memberAppGSON.
 */
suspend fun ClutchService.getOdrVehicles(filters: List<Set<String>>, start: DateTime, end: DateTime) =
        clutchServiceApi.getOdrVehicles(
            "filters" to filters,
            memberAppGSON.toJson(start),
            memberAppGSON.toJson(end))
