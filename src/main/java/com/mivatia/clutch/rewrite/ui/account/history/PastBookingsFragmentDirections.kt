/*
 * Builds the navigation requests that lead away from the past-bookings screen. A companion object
 * hands out NavDirections values, each pairing an action id with an argument Bundle. One action is
 * built here by a private data class that packs a PastBooking into the Bundle. Every other factory
 * forwards its arguments unchanged to MainNavGraphDirections. The result is used only through
 * getActionId and getArguments, so argument packing happens lazily, when those are read.
 */
package com.mivatia.clutch.rewrite.ui.account.history

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.mivatia.clutch.MainNavGraphDirections
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.DocumentAgreement
import com.mivatia.clutch.rewrite.data.models.MvsBooking
import com.mivatia.clutch.rewrite.data.models.PastBooking
import com.mivatia.clutch.rewrite.data.models.PreRegistration
import com.mivatia.clutch.rewrite.data.models.Survey
import com.mivatia.clutch.rewrite.data.models.SvsBooking
import com.mivatia.clutch.rewrite.data.models.YourGarageVehicle
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.RegistrationDataStore
import java.io.Serializable

/**
 * The private constructor leaves the companion object as the only entry point, so the outer class
 * is never instantiated.
 */
class PastBookingsFragmentDirections private constructor() {
  /**
   * Being a data class, two instances holding equal bookings compare equal; being private, callers
   * only ever see it typed as NavDirections.
   */
  private data class ActionNavigationPastBookingsToRatePastBookingFragment(
    public val pastBooking: PastBooking
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_navigation_pastBookings_to_ratePastBookingFragment

    @SuppressWarnings("CheckResult")
    public override fun getArguments(): Bundle
      {
        // A fresh Bundle is built on each call, so separate calls never share argument state.
        val result = Bundle()
        // The test runs against the declared class PastBooking, not the runtime class of the
        // instance, so the same branch is taken for every booking; Parcelable wins if the type
        // implements both interfaces.
        if (Parcelable::class.java.isAssignableFrom(PastBooking::class.java)) {
          result.putParcelable("pastBooking", this.pastBooking as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(PastBooking::class.java)) {
          result.putSerializable("pastBooking", this.pastBooking as Serializable)
        } else {
          throw UnsupportedOperationException(PastBooking::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  public companion object {
    /**
     * Stores the booking reference as given, with no validation; packing into a Bundle waits until
     * getArguments is called.
     */
    public fun actionNavigationPastBookingsToRatePastBookingFragment(pastBooking: PastBooking):
        NavDirections = ActionNavigationPastBookingsToRatePastBookingFragment(pastBooking)

    /**
     * The null defaults are passed through explicitly, so leaving out page or parameters gives the
     * same directions as passing null.
     */
    public fun actionGlobalBookingsFragment(page: String? = null, parameters: String? = null):
        NavDirections = MainNavGraphDirections.actionGlobalBookingsFragment(page, parameters)

    public fun actionGlobalGarageFragment(parameters: String? = null, activate: String? = null):
        NavDirections = MainNavGraphDirections.actionGlobalGarageFragment(parameters, activate)

    public fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections =
        MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

    public fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle):
        NavDirections = MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

    /**
     * If fragmentType is omitted it is sent as 0 rather than being left out.
     */
    public fun actionGlobalLandingActivity(fragmentType: Int = 0, navDialogToOnLanded:
        RegistrationDataStore.ExtraRegistrationData? = null): NavDirections =
        MainNavGraphDirections.actionGlobalLandingActivity(fragmentType, navDialogToOnLanded)

    public fun actionGlobalBookingDetailModal(id: String? = null, type: String? = null,
        booking: MvsBooking? = null): NavDirections =
        MainNavGraphDirections.actionGlobalBookingDetailModal(id, type, booking)

    public fun actionGlobalUploadDocumentFragment(id: String?): NavDirections =
        MainNavGraphDirections.actionGlobalUploadDocumentFragment(id)

    public fun actionGlobalOdrViewBookingFragment(pageOptionExtra: String?): NavDirections =
        MainNavGraphDirections.actionGlobalOdrViewBookingFragment(pageOptionExtra)

    public fun actionGlobalSvsEditBookingModal(booking: SvsBooking): NavDirections =
        MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking)

    public fun actionGlobalSvsViewBookingFragment(pageOptionExtra: String?): NavDirections =
        MainNavGraphDirections.actionGlobalSvsViewBookingFragment(pageOptionExtra)

    public fun actionGlobalSinglevin(trackable: String? = null, singleVinListing:
        PreRegistration.SingleVinListing? = null): NavDirections =
        MainNavGraphDirections.actionGlobalSinglevin(trackable, singleVinListing)

    public fun actionGlobalOdr(trackable: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalOdr(trackable)

    public fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement): NavDirections =
        MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

    public fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections =
        MainNavGraphDirections.actionGlobalSurveyPromptModal(survey)

    public fun actionGlobalSingleVinProductDetailsFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

    public fun actionGlobalMvsChooseAPlanFragment(
        extraRegistrationData: RegistrationDataStore.ExtraRegistrationData): NavDirections =
        MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

    /**
     * This takes the same PastBooking as the local rate action, but its action id and argument
     * packing come from MainNavGraphDirections instead of the class above.
     */
    public fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections =
        MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

    /**
     * Takes no arguments, so the action id and arguments depend entirely on
     * MainNavGraphDirections.
     */
    public fun actionNavigationHomePop(): NavDirections =
        MainNavGraphDirections.actionNavigationHomePop()
  }
}
