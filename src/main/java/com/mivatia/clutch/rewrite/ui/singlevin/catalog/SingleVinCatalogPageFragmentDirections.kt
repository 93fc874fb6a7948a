/*
 * Builds the navigation targets that the single-VIN catalog page can move to. Each companion
 * function returns a NavDirections that pairs an action id from R.id with a Bundle of named
 * arguments. The two private data classes build that Bundle only when getArguments is called, so
 * nothing is packed until then. The global action is handed to SinglevinNavGraphDirections, and
 * the filter-modal action carries no arguments.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.catalog

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.mivatia.clutch.R
import com.mivatia.clutch.SinglevinNavGraphDirections
import com.mivatia.clutch.rewrite.data.models.PreRegistration.SingleVinListing
import com.mivatia.clutch.rewrite.data.models.VehicleInterestFormPrompt
import com.mivatia.registration.data.RegistrationDataStore.ExtraRegistrationData
import java.io.Serializable

/**
 * The private constructor means this class is never created; callers use only the companion
 * functions.
 */
class SingleVinCatalogPageFragmentDirections private constructor() {
  /**
   * Because this is a data class, two directions with the same ids, registration data and
   * pre-registration id count as equal.
   */
  private data class ActionSingleVinCatalogPageFragmentToSingleVinProductDetailsFragment(
    public val singleVinId: String,
    public val vehicleId: String,
    public val extraRegistrationData: ExtraRegistrationData? = null,
    public val preRegistrationId: String? = null) : NavDirections {
    public override fun getActionId(): Int = R.id.action_singleVinCatalogPageFragment_to_singleVinProductDetailsFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("singleVinId", this.singleVinId)
        result.putString("vehicleId", this.vehicleId)
        // The check is made on the declared class, not on the value, so the same branch is taken
        // on every call. If ExtraRegistrationData is neither Parcelable nor Serializable, the key
        // is left out and no error is thrown.
        if (Parcelable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
          // The cast keeps a null value as null, so a call with no registration data stores null
          // under the key.
          result.putParcelable("extraRegistrationData", this.extraRegistrationData as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
          result.putSerializable("extraRegistrationData",
              this.extraRegistrationData as Serializable?)
        }
        // A null pre-registration id is still written, so the key is present with a null value.
        result.putString("preRegistrationId", this.preRegistrationId)
        return result
      }
  }

  private data class ActionSingleVinCatalogPageFragmentToSingleVinLeadFormFragment(
    public val vehicleInterestFormPrompt: VehicleInterestFormPrompt) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_singleVinCatalogPageFragment_to_singleVinLeadFormFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        // The prompt is required, so a non-null cast is used here.
        if (Parcelable::class.java.isAssignableFrom(VehicleInterestFormPrompt::class.java)) {
          result.putParcelable("vehicleInterestFormPrompt", this.vehicleInterestFormPrompt as
              Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(VehicleInterestFormPrompt::class.java))
            {
          result.putSerializable("vehicleInterestFormPrompt",
              this.vehicleInterestFormPrompt as Serializable)
        } else {
          // Unlike the details action, this one fails when getArguments is called if the prompt
          // type supports neither form.
          throw UnsupportedOperationException(VehicleInterestFormPrompt::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  public companion object {
    /**
     * Both arguments are optional, and both are passed straight to the graph-level action.
     */
    public fun actionGlobalSingleVinCatalogPageFragment(singleVinId: String? = null,
        listing: SingleVinListing? = null): NavDirections =
        SinglevinNavGraphDirections.actionGlobalSingleVinCatalogPageFragment(singleVinId, listing)

    public
        /**
         * ActionOnlyNavDirections gives an empty argument Bundle.
         */
        fun actionSingleVinCatalogPageFragmentToProductCatalogFilterModal(): NavDirections =
        ActionOnlyNavDirections(R.id.action_singleVinCatalogPageFragment_to_productCatalogFilterModal)

    public
        /**
         * The parameter named `data` is stored as extraRegistrationData, so it is read back under
         * the key "extraRegistrationData".
         */
        fun actionSingleVinCatalogPageFragmentToSingleVinProductDetailsFragment(singleVinId: String, vehicleId: String, `data`: ExtraRegistrationData? = null, preRegistrationId: String? = null): NavDirections =
        ActionSingleVinCatalogPageFragmentToSingleVinProductDetailsFragment(singleVinId, vehicleId,
        data, preRegistrationId)

    public
        fun actionSingleVinCatalogPageFragmentToSingleVinLeadFormFragment(vehicleInterestFormPrompt:
        VehicleInterestFormPrompt): NavDirections =
        ActionSingleVinCatalogPageFragmentToSingleVinLeadFormFragment(vehicleInterestFormPrompt)
  }
}
