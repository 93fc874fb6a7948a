/*
 * Loads single-VIN catalog results through ClutchService, using the filter state kept by
 * BaseCatalogFilterViewModel. It also fetches the interest-form prompt for single-VIN
 * subscriptions.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.catalog

import com.mivatia.clutch.rewrite.data.models.FilteredResults
import com.mivatia.clutch.rewrite.data.models.SingleVinCatalogResult
import com.mivatia.clutch.rewrite.data.models.VehicleInterestFormPrompt
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.ui.misc.catalogfilter.BaseCatalogFilterViewModel
import com.mivatia.registration.data.ProductType
import com.mivatia.shared.data.ApiCall

class SingleVinCatalogPageViewModel: BaseCatalogFilterViewModel<SingleVinCatalogResult>() {

    /**
     * Only the values of activeFilters are sent, in the map's own order, and the keys are dropped.
     */
    override suspend fun getResults(): FilteredResults<SingleVinCatalogResult>? {
        val filteredResults = activeFilters.values

        // Every active filter value is sent. With no active filters, an empty list is passed.
        return ClutchService.getSingleVinVehicles(filteredResults.toList())
    }

    /**
     * The product type is fixed, so this always asks for the single-VIN subscription prompt.
     */
    suspend fun getVehicleInterestFormPrompt(): ApiCall<VehicleInterestFormPrompt>? {
        return ClutchService.getVehicleInterestFormPrompt(ProductType.SINGLE_VIN_SUBSCRIPTION)
    }
}
