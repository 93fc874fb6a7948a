/*
 * Builds the NavDirections values used to leave the account screen. Each companion function
 * returns an object that pairs an action id from R with a Bundle of arguments for a NavController
 * to navigate with. Actions without arguments use ActionOnlyNavDirections. The landing-activity
 * action uses the private data class, which builds its own Bundle. The global actions pass their
 * arguments unchanged to MainNavGraphDirections. The constructor is private, so the class is used
 * only through its companion.
 */
package com.mivatia.clutch.rewrite.ui.account

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.mivatia.clutch.MainNavGraphDirections
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.DocumentAgreement
import com.mivatia.clutch.rewrite.data.models.MvsBooking
import com.mivatia.clutch.rewrite.data.models.PastBooking
import com.mivatia.clutch.rewrite.data.models.PreRegistration.SingleVinListing
import com.mivatia.clutch.rewrite.data.models.Survey
import com.mivatia.clutch.rewrite.data.models.SvsBooking
import com.mivatia.clutch.rewrite.data.models.YourGarageVehicle
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.RegistrationDataStore.ExtraRegistrationData
import java.io.Serializable

class AccountFragmentDirections private constructor() {
  /**
   * Holds the two arguments of the local landing-activity action; being a data class, two
   * instances with equal fields compare equal.
   */
  private data class ActionNavigationAccountToLandingActivity(
    public val initialDestination: Int = 0,
    public val extraRegistrationData: ExtraRegistrationData? = null
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_navigation_account_to_landingActivity

    /**
     * Builds a new Bundle on every call; the receiving destination reads the values back by the
     * key strings written here, so a renamed key would no longer be found there.
     */
    public override fun getArguments(): Bundle
      {
        val result = Bundle()
        // Always written, so the Bundle holds 0 when the caller relied on the default.
        result.putInt("initialDestination", this.initialDestination)
        // Parcelable is checked first, so a class that is both Parcelable and Serializable is
        // stored as Parcelable; if it is neither, the extra data is left out of the Bundle. A null
        // value is still put under the key by whichever branch runs.
        if (Parcelable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
          result.putParcelable("extraRegistrationData",
              this.extraRegistrationData as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
          result.putSerializable("extraRegistrationData",
              this.extraRegistrationData as Serializable?)
        }
        return result
      }
  }

  public companion object {
    /**
     * ActionOnlyNavDirections carries only the action id, with an empty argument Bundle.
     */
    public fun actionNavigationAccountToNavigationProfileFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_account_to_navigation_profileFragment)

    public fun actionNavigationAccountToReferralFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_account_to_referralFragment)

    public fun actionNavigationAccountToNavigationReport(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_account_to_navigation_report)

    public fun actionNavigationAccountToNavigationMyLocations(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_account_to_navigation_myLocations)

    public fun actionNavigationAccountToNavigationHistory(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_account_to_navigation_history)

    /**
     * The defaults match the data class, so a call with no arguments gives initialDestination 0
     * and no extra data.
     */
    public fun actionNavigationAccountToLandingActivity(initialDestination: Int = 0, extraRegistrationData: ExtraRegistrationData? = null):
        NavDirections = ActionNavigationAccountToLandingActivity(initialDestination,
        extraRegistrationData)

    /**
     * This and every function after it delegates to MainNavGraphDirections with the same arguments
     * in the same order, so their action ids and Bundles are built there.
     */
    public fun actionNavigationHomePop(): NavDirections = MainNavGraphDirections.actionNavigationHomePop()

    public fun actionGlobalBookingsFragment(tabId: String? = null, subTabId: String? = null):
        NavDirections = MainNavGraphDirections.actionGlobalBookingsFragment(tabId, subTabId)

    public fun actionGlobalBookingDetailModal(bookingId: String? = null,
        originFragment: String? = null, mvs: MvsBooking? = null): NavDirections =
        MainNavGraphDirections.actionGlobalBookingDetailModal(bookingId, originFragment, mvs)

    public fun actionGlobalSvsEditBookingModal(booking: SvsBooking): NavDirections =
        MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking)

    /**
     * bookingId is nullable but has no default, so callers must pass it explicitly, even as null.
     */
    public fun actionGlobalSvsViewBookingFragment(bookingId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalSvsViewBookingFragment(bookingId)

    public fun actionGlobalOdrViewBookingFragment(bookingId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalOdrViewBookingFragment(bookingId)

    public fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections =
        MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

    public fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle): NavDirections =
        MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

    public fun actionGlobalSinglevin(vin: String? = null, singleVinListing: SingleVinListing? =
        null): NavDirections = MainNavGraphDirections.actionGlobalSinglevin(vin, singleVinListing)

    public fun actionGlobalSingleVinProductDetailsFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

    /**
     * Unlike the landing actions, the registration data here is non-null and has no default.
     */
    public fun actionGlobalMvsChooseAPlanFragment(extraRegistrationData: ExtraRegistrationData):
        NavDirections = MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

    /**
     * Takes the same arguments and defaults as actionNavigationAccountToLandingActivity but goes
     * through the global action from MainNavGraphDirections instead of this screen's own action
     * id.
     */
    public fun actionGlobalLandingActivity(initialDestination: Int = 0, extraRegistrationData:
        ExtraRegistrationData? = null): NavDirections = MainNavGraphDirections.actionGlobalLandingActivity(initialDestination,
        extraRegistrationData)

    public fun actionGlobalGarageFragment(tabId: String? = null, subTabId: String? = null):
        NavDirections = MainNavGraphDirections.actionGlobalGarageFragment(tabId, subTabId)

    public fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement): NavDirections =
        MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

    public fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections =
        MainNavGraphDirections.actionGlobalSurveyPromptModal(survey)

    /**
     * Calling with no argument passes a null orderId on to the global action.
     */
    public fun actionGlobalOdr(orderId: String? = null): NavDirections = MainNavGraphDirections.actionGlobalOdr(orderId)

    public fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections =
        MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

    /**
     * As with the booking-view actions, the nullable documentId has no default and must be given
     * explicitly.
     */
    public fun actionGlobalUploadDocumentFragment(documentId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalUploadDocumentFragment(documentId)
  }
}
