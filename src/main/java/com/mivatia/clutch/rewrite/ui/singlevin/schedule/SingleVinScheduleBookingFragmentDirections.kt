/*
 * Builds the navigation actions that leave the schedule-booking screen. One is a global jump to
 * the catalog page, which is passed on to the graph-level directions. The other is a typed action
 * to the confirm-booking screen. Its companion factory stores the arguments in a private data
 * class, and the navigation library reads that class's action id and argument Bundle. Each
 * argument goes under a fixed string key, and the destination must read it back with the same
 * name.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.schedule

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.mivatia.clutch.R
import com.mivatia.clutch.SinglevinNavGraphDirections
import com.mivatia.clutch.rewrite.data.models.ChargesSummary
import com.mivatia.clutch.rewrite.data.models.PreRegistration
import com.mivatia.clutch.rewrite.data.models.SingleVinDetails
import com.mivatia.registration.data.model.SingleVinBookingRegistrationData
import java.io.Serializable

/**
 * The private constructor blocks instances, so callers use only the companion factories.
 */
class SingleVinScheduleBookingFragmentDirections private constructor() {
  companion object {
    /**
     * Both arguments default to null, so a caller can open the catalog page with no VIN and no
     * listing.
     */
    fun actionGlobalSingleVinCatalogPageFragment(singleVinId: String? = null,
        listing: PreRegistration.SingleVinListing? = null): NavDirections =
        SinglevinNavGraphDirections.actionGlobalSingleVinCatalogPageFragment(singleVinId, listing)

    /**
     * preRegistrationId defaults to null, so callers without a pre-registration can leave it out.
     */
    fun actionSingleVinScheduleBookingFragmentToSingleVinConfirmBookingFragment(
      singleVinBookingRegistrationData: SingleVinBookingRegistrationData,
      singleVinId: String,
      singleVinDetails: SingleVinDetails,
      singleVinDisplayLabel: String?,
      chargesSummary: ChargesSummary,
      hasAvailableBenefits: Boolean,
      preRegistrationId: String? = null
    ): NavDirections = ActionSingleVinScheduleBookingFragmentToSingleVinConfirmBookingFragment(
        singleVinBookingRegistrationData, singleVinId, singleVinDetails, singleVinDisplayLabel,
        chargesSummary, hasAvailableBenefits, preRegistrationId)
  }

  /**
   * As a data class, two actions with equal fields compare equal.
   */
  private data class ActionSingleVinScheduleBookingFragmentToSingleVinConfirmBookingFragment(
    val singleVinBookingRegistrationData: SingleVinBookingRegistrationData,
    val singleVinId: String,
    val singleVinDetails: SingleVinDetails,
    val singleVinDisplayLabel: String?,
    val chargesSummary: ChargesSummary,
    val hasAvailableBenefits: Boolean,
    val preRegistrationId: String? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_singleVinScheduleBookingFragment_to_singleVinConfirmBookingFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // The check runs on the declared class, not the runtime object. Parcelable is tested
        // first, so a type that implements both interfaces is stored as Parcelable. If it
        // implements neither, the exception is thrown when arguments are built, not when the
        // action is created.
        if (Parcelable::class.java.isAssignableFrom(SingleVinBookingRegistrationData::class.java)) {
          result.putParcelable("singleVinBookingRegistrationData",
              singleVinBookingRegistrationData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SingleVinBookingRegistrationData::class.java)) {
          result.putSerializable("singleVinBookingRegistrationData",
              singleVinBookingRegistrationData as Serializable)
        } else {
          throw UnsupportedOperationException(SingleVinBookingRegistrationData::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // singleVinId is non-null, so this key always holds a string.
        result.putString("singleVinId", this.singleVinId)
        if (Parcelable::class.java.isAssignableFrom(SingleVinDetails::class.java)) {
          result.putParcelable("singleVinDetails", singleVinDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SingleVinDetails::class.java)) {
          result.putSerializable("singleVinDetails", singleVinDetails as Serializable)
        } else {
          throw UnsupportedOperationException(SingleVinDetails::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A null label is still written, so the key exists with a null value.
        result.putString("singleVinDisplayLabel", this.singleVinDisplayLabel)
        if (Parcelable::class.java.isAssignableFrom(ChargesSummary::class.java)) {
          result.putParcelable("chargesSummary", chargesSummary as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ChargesSummary::class.java)) {
          result.putSerializable("chargesSummary", chargesSummary as Serializable)
        } else {
          throw UnsupportedOperationException(ChargesSummary::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The Boolean is stored as a primitive, so it has no null case.
        result.putBoolean("hasAvailableBenefits", this.hasAvailableBenefits)
        // Like the label, a null preRegistrationId is written under its key.
        result.putString("preRegistrationId", this.preRegistrationId)
        return result
      }
  }
}
