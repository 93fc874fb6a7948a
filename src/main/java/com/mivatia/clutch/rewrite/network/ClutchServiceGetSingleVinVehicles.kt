package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.rewrite.data.models.FilteredResults

/**
 * Calls {@link ClutchServiceApiInterface.getSingleVinVehicles}
 *
 * @see ClutchServiceApiInterface.getSingleVinVehicles
 */
suspend fun ClutchServiceApiInterface.getSingleVinVehicles(filters: List<FilteredResults.FiltersRequest>) =
    getSingleVinVehicles(
        "filters" to filters
    )
