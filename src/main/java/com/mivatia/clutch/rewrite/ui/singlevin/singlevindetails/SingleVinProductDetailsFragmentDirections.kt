/*
 * Builds the NavDirections used to leave the single-VIN product details screen. The class cannot
 * be instantiated, so callers use the companion functions. These either delegate to the nav
 * graph's global catalog action or wrap their arguments in a private action object. The navigation
 * framework asks that object for its action id and its argument Bundle.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.singlevindetails

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.mivatia.clutch.R
import com.mivatia.clutch.SinglevinNavGraphDirections
import com.mivatia.clutch.rewrite.data.models.PreRegistration
import com.mivatia.clutch.rewrite.data.models.SingleVinDetails
import com.mivatia.registration.data.model.AxisValue

import java.io.Serializable

class SingleVinProductDetailsFragmentDirections private constructor() {
  /**
   * Holds the schedule-booking arguments. Because this is a data class with an Array property,
   * equality compares currentListingSpecs by reference, not by content.
   */
  private data class ActionSingleVinProductDetailsFragmentToSingleVinScheduleBookingFragment(
    public val singleVinId: String,
    public val singleVinDetails: SingleVinDetails,
    public val singleVinDisplayLabel: String?,
    public val currentListingSpecs: Array<AxisValue>,
    public val preRegistrationId: String? = null,
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_singleVinProductDetailsFragment_to_singleVinScheduleBookingFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("singleVinId", this.singleVinId)
        // This field is required, so a type that is neither Parcelable nor Serializable throws
        // here instead of being left out.
        if (Parcelable::class.java.isAssignableFrom(SingleVinDetails::class.java)) {
          result.putParcelable("singleVinDetails", this.singleVinDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SingleVinDetails::class.java)) {
          result.putSerializable("singleVinDetails", this.singleVinDetails as Serializable)
        } else {
          throw UnsupportedOperationException(SingleVinDetails::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putString("singleVinDisplayLabel", this.singleVinDisplayLabel)
        // The specs are stored as a Parcelable array, so AxisValue must be a Parcelable for this
        // call to accept the array.
        result.putParcelableArray("currentListingSpecs", this.currentListingSpecs)
        result.putString("preRegistrationId", this.preRegistrationId)
        return result
      }
  }

  public companion object {
    /**
     * Both arguments default to null and are passed unchanged to the nav graph's global action.
     */
    public fun actionGlobalSingleVinCatalogPageFragment(singleVinId: String? = null, listing: PreRegistration.SingleVinListing? = null):
        NavDirections = SinglevinNavGraphDirections.actionGlobalSingleVinCatalogPageFragment(singleVinId, listing)

    public fun actionSingleVinProductDetailsFragmentToSingleVinScheduleBookingFragment(
      singleVinId: String,
      singleVinDetails: SingleVinDetails,
      singleVinDisplayLabel: String?,
      currentListingSpecs: Array<AxisValue>,
      preRegistrationId: String? = null,
    ): NavDirections = ActionSingleVinProductDetailsFragmentToSingleVinScheduleBookingFragment(singleVinId,
        singleVinDetails, singleVinDisplayLabel, currentListingSpecs, preRegistrationId)
  }
}
