/*
 * Builds two lookups from a vehicle's price matrix: the full spec combination of each listing
 * option mapped to its pricing, and each axis id mapped to its position within the specs.
 * populatePricingMap fills both from one list, while getVehiclePriceMatrix only forwards the fetch
 * to ClutchService. Neither map is cleared, so entries from earlier calls stay unless a later call
 * overwrites the same key.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.singlevindetails

import com.mivatia.clutch.rewrite.data.models.ListingOptionResult
import com.mivatia.clutch.rewrite.data.models.Pricing
import com.mivatia.clutch.rewrite.data.models.VehiclePriceMatrix
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.registration.data.model.AxisValue
import com.mivatia.shared.ui.base.viewmodel.BaseViewModel

class SingleVinProductDetailsViewModel : BaseViewModel() {

    // maps a listing's specs to its pricing
    val specsToPricingMap: HashMap<Set<AxisValue?>, Pricing> = HashMap()

    var currentListingSpecs: MutableList<AxisValue?> = ArrayList()
    val specIndexMapping: HashMap<String, Int> = HashMap() // maps axis id to its position in the specs

    /**
     * Positions come only from the first option's spec order, e.g. specs [color, trim] give
     * {color: 0, trim: 1}; a repeated axis id keeps its last index, and null specs leave the map
     * unchanged.
     */
    private fun populateSpecIndexMapping(specs: List<AxisValue>?) {
        specs?.let {
            var index = 0
            for (spec in it) {
                specIndexMapping[spec.axisId] = index++
            }
        }
    }

    suspend fun getVehiclePriceMatrix(vehicleId: String?): VehiclePriceMatrix? {
        return ClutchService.getVehiclePriceMatrix(vehicleId)
    }

    fun populatePricingMap(pricingMatrix: List<ListingOptionResult>?) {
        val firstEntry = pricingMatrix?.firstOrNull() // get first entry
        val firstSpecSet = firstEntry?.specs // get its specs
        populateSpecIndexMapping(firstSpecSet)

        pricingMatrix?.apply {
            for (listingOptionResult in this) {
                // Keying by a HashSet makes lookups ignore spec order, and duplicate specs
                // collapse; two options with equal spec sets leave the later pricing.
                specsToPricingMap[listingOptionResult.specs.toHashSet()] = listingOptionResult.pricing
            }
        }
    }
}
