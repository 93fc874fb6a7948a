/*
 * Fetches ODR vehicles by sending the filters as a "filters" pair, with nullable start and end
 * passed through memberAppGSON.toJson.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.rewrite.data.models.FilteredResults
import org.joda.time.DateTime

suspend fun ClutchServiceApiInterface.getFilteredOdrVehicles(filters: List<FilteredResults.FiltersRequest>, start: DateTime?, end: DateTime?) =
        getOdrVehicles(
            "filters" to filters,
            memberAppGSON.toJson(start),
            memberAppGSON.toJson(end))
