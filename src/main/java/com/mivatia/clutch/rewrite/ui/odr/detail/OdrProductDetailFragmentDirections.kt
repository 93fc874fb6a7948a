/*
 * Builds the navigation directions for leaving the product-detail screen. Two destinations take no
 * arguments and use ActionOnlyNavDirections with just an action id. The confirm-booking
 * destination carries five values, which are packed into a Bundle under fixed string keys only
 * when the navigation component calls getArguments. Callers go through the companion functions,
 * since the argument-carrying class is private.
 */
package com.mivatia.clutch.rewrite.ui.odr.detail

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.ChargesSummary
import com.mivatia.clutch.rewrite.data.models.OdrProductDetails
import com.mivatia.registration.data.model.OdrBookingRegistrationData
import java.io.Serializable

public class OdrProductDetailFragmentDirections private constructor() {
  /**
   * Being a data class, two instances with the same five values are equal, which keeps navigation
   * comparisons value-based.
   */
  private data class ActionOdrProductDetailFragmentToOdrConfirmBookingFragment(
    val odrBookingRegistrationData: OdrBookingRegistrationData,
    val odrProductDetails: OdrProductDetails?,
    val chargesSummary: ChargesSummary,
    val hasAvailableBenefits: Boolean,
    val preRegistrationId: String? = null
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_odrProductDetailFragment_to_odrConfirmBookingFragment

    /**
     * The casts below only run after an isAssignableFrom check on the declared type, so they match
     * whichever branch is taken.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
      val result = Bundle()
      // Checks the declared class, not the runtime object, and tries Parcelable first, so a type
      // implementing both interfaces is stored as Parcelable. If it implements neither, navigation
      // fails at this point with UnsupportedOperationException rather than at construction.
      if (Parcelable::class.java.isAssignableFrom(OdrBookingRegistrationData::class.java)) {
        result.putParcelable("odrBookingRegistrationData", this.odrBookingRegistrationData as
            Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(OdrBookingRegistrationData::class.java)) {
        result.putSerializable("odrBookingRegistrationData", this.odrBookingRegistrationData as
            Serializable)
      } else {
        throw UnsupportedOperationException(OdrBookingRegistrationData::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      if (Parcelable::class.java.isAssignableFrom(OdrProductDetails::class.java)) {
        // odrProductDetails is nullable, so it is cast to a nullable Parcelable and a null value
        // is still written under its key instead of being skipped.
        result.putParcelable("odrProductDetails", this.odrProductDetails as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(OdrProductDetails::class.java)) {
        result.putSerializable("odrProductDetails", this.odrProductDetails)
      } else {
        throw UnsupportedOperationException(OdrProductDetails::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      if (Parcelable::class.java.isAssignableFrom(ChargesSummary::class.java)) {
        result.putParcelable("chargesSummary", this.chargesSummary as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(ChargesSummary::class.java)) {
        result.putSerializable("chargesSummary", this.chargesSummary as Serializable)
      } else {
        throw UnsupportedOperationException(ChargesSummary::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // Primitive and String values need no type check; preRegistrationId defaults to null, so the
      // key is always present even when the caller omits it.
      result.putBoolean("hasAvailableBenefits", this.hasAvailableBenefits)
      result.putString("preRegistrationId", this.preRegistrationId)
      return result
    }
  }

  public companion object {
    /**
     * Carries only the action id, so the destination receives no arguments from this action.
     */
    public fun actionOdrProductDetailFragmentToOdrScheduleBookingModal(): NavDirections =
        ActionOnlyNavDirections(R.id.action_odrProductDetailFragment_to_odrScheduleBookingModal)

    public fun actionOdrProductDetailFragmentToScanDriversInsuranceFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_odrProductDetailFragment_to_scan_drivers_insurance_fragment)

    /**
     * The only way to create the argument-carrying directions; the parameters map one-to-one onto
     * the Bundle keys written in getArguments.
     */
    public fun actionOdrProductDetailFragmentToOdrConfirmBookingFragment(
      odrBookingRegistrationData: OdrBookingRegistrationData,
      odrProductDetails: OdrProductDetails?,
      chargesSummary: ChargesSummary,
      hasAvailableBenefits: Boolean,
      preRegistrationId: String? = null
    ): NavDirections =
        ActionOdrProductDetailFragmentToOdrConfirmBookingFragment(
        odrBookingRegistrationData,
        odrProductDetails, chargesSummary, hasAvailableBenefits, preRegistrationId)
  }
}
