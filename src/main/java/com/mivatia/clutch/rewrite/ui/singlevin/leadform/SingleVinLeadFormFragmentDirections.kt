/*
 * Builds the navigation directions that lead out of the lead-form screen. One of them hands vin
 * and singleVinListing unchanged to the graph-wide action for the catalog page. The other is an
 * argument-free action to the confirmation modal.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.leadform

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.mivatia.clutch.R
import com.mivatia.clutch.SinglevinNavGraphDirections
import com.mivatia.clutch.rewrite.data.models.PreRegistration

/**
 * The private constructor leaves the companion functions as the only way to use this class.
 */
public class SingleVinLeadFormFragmentDirections private constructor() {
  public companion object {
    public fun actionGlobalSingleVinCatalogPageFragment(
      vin: String? = null,
      singleVinListing: PreRegistration.SingleVinListing? = null
    ): NavDirections =
        SinglevinNavGraphDirections.actionGlobalSingleVinCatalogPageFragment(vin, singleVinListing)

    public fun actionSingleVinLeadFormFragmentToSingleVinLeadFormConfirmationModal(): NavDirections
        = ActionOnlyNavDirections(R.id.action_singleVinLeadFormFragment_to_singleVinLeadFormConfirmationModal)
  }
}
