/*
 * Lists the navigation actions that leave the ODR catalog screen. Only the product detail action
 * carries arguments; the schedule booking and filter modals are opened by action id alone.
 */
package com.mivatia.clutch.rewrite.ui.odr.catalog

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.mivatia.clutch.R

class OdrCatalogFragmentDirections private constructor() {
  private data class ActionOdrCatalogFragmentToOdrProductDetailFragment(
    val planId: String,
    val preRegistrationId: String? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_odrCatalogFragment_to_odrProductDetailFragment

    /**
     * planId is always written, and preRegistrationId is written even when null. The receiving
     * screen must read these same keys.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("planId", this.planId)
      result.putString("preRegistrationId", this.preRegistrationId)
      return result
    }
  }

  companion object {
    /**
     * preRegistrationId defaults to null, so callers can omit it when there is no
     * pre-registration.
     */
    fun actionOdrCatalogFragmentToOdrProductDetailFragment(planId: String, preRegistrationId: String?
        = null): NavDirections =
        ActionOdrCatalogFragmentToOdrProductDetailFragment(planId, preRegistrationId)

    fun actionOdrCatalogFragmentToOdrScheduleBookingModal(): NavDirections =
        ActionOnlyNavDirections(R.id.action_odrCatalogFragment_to_odrScheduleBookingModal)

    fun actionOdrCatalogFragmentToProductCatalogFilterModal(): NavDirections =
        ActionOnlyNavDirections(R.id.action_odrCatalogFragment_to_productCatalogFilterModal)
  }
}
