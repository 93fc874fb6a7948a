/*
 * Lets this modal navigate to the single-VIN catalog page by delegating to
 * SinglevinNavGraphDirections. The constructor is private, so callers use the companion function,
 * whose arguments both default to null.
 */
package com.mivatia.clutch.rewrite.ui.misc.catalogfilter

import androidx.navigation.NavDirections

import com.mivatia.clutch.SinglevinNavGraphDirections
import com.mivatia.clutch.rewrite.data.models.PreRegistration

class ProductCatalogFilterModalDirections private constructor() {
  companion object {
    public fun actionGlobalSingleVinCatalogPageFragment(predefinedFilters: String? = null,
        quickShoppingListing: PreRegistration.SingleVinListing? = null): NavDirections =
        SinglevinNavGraphDirections.actionGlobalSingleVinCatalogPageFragment(predefinedFilters,
            quickShoppingListing)
  }
}
