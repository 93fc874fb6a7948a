/*
 * Gives the confirmation modal a navigation action to the single-VIN catalog page by delegating to
 * the nav graph's global action.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.leadform

import androidx.navigation.NavDirections
import com.mivatia.clutch.SinglevinNavGraphDirections
import com.mivatia.clutch.rewrite.data.models.PreRegistration

class SingleVinLeadFormConfirmationModalDirections private constructor() {

    companion object {
        fun actionGlobalSingleVinCatalogPageFragment(
            source: String? = null,
            singleVinListing: PreRegistration.SingleVinListing? = null
        ): NavDirections {
            // Both optional arguments are passed through unchanged, including nulls.
            return SinglevinNavGraphDirections.actionGlobalSingleVinCatalogPageFragment(source, singleVinListing)
        }
    }
}
