/*
 * Gives the confirmation screen its only outgoing route, a global action to the catalog page,
 * which it forwards unchanged to the graph-level directions with both arguments optional.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.confirm

import androidx.navigation.NavDirections
import com.mivatia.clutch.SinglevinNavGraphDirections
import com.mivatia.clutch.rewrite.data.models.PreRegistration

public class SingleVinConfirmBookingFragmentDirections private constructor() {
    public companion object {
        public fun actionGlobalSingleVinCatalogPageFragment(
            singleVinId: String? = null,
            preLoadedListing: PreRegistration.SingleVinListing? = null
        ): NavDirections = SinglevinNavGraphDirections.actionGlobalSingleVinCatalogPageFragment(
                singleVinId, preLoadedListing)
    }
}
