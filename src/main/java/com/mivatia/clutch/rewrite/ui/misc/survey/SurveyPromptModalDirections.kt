/*
 * Supplies the NavDirections a caller can follow from the survey prompt modal. The single local
 * action wraps a Survey. It gives the NavController an action id and a Bundle holding that Survey
 * under "survey". The Survey is packed the same way SurveyPromptModalArgs.toBundle does it, so
 * fromBundle-style reading works on the other side. Every other factory passes its arguments
 * unchanged, including null defaults, to MainNavGraphDirections, so global actions can be started
 * from this screen too. Because of the private constructor, the companion factories are the only
 * entry points.
 */
package com.mivatia.clutch.rewrite.ui.misc.survey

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

public class SurveyPromptModalDirections private constructor() {
  /**
   * As a data class, two instances built from equal surveys compare equal.
   */
  private data class ActionSurveyPromptModalToSurveyFragment(
    public val survey: Survey,
  ) : NavDirections {
    /**
     * This resource id tells the NavController which action to follow; the survey travels
     * separately in getArguments.
     */
    public override fun getActionId(): Int = R.id.action_surveyPromptModal_to_surveyFragment

    @SuppressWarnings("CheckResult")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        // The Parcelable-first order and the "survey" key mirror SurveyPromptModalArgs, so its
        // fromBundle can read this Bundle.
        if (Parcelable::class.java.isAssignableFrom(Survey::class.java)) {
          result.putParcelable("survey", this.survey as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Survey::class.java)) {
          result.putSerializable("survey", this.survey as Serializable)
        } else {
          // This is raised only when getArguments is called, not when the direction is created.
          throw UnsupportedOperationException(Survey::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  public companion object {
    /**
     * Every parameter defaults to null, so callers may omit any of them; each value is forwarded
     * as given.
     */
    public fun actionGlobalBookingDetailModal(
      nameOfLocation: String? = null,
      streetAddress: String? = null,
      booking: MvsBooking? = null,
    ): NavDirections = MainNavGraphDirections.actionGlobalBookingDetailModal(nameOfLocation,
        streetAddress, booking)

    public fun actionGlobalBookingsFragment(bookingId: String? = null, bookingType: String? = null):
        NavDirections = MainNavGraphDirections.actionGlobalBookingsFragment(bookingId, bookingType)

    public fun actionGlobalGarageFragment(licensePlate: String? = null, vehicleName: String? =
        null): NavDirections = MainNavGraphDirections.actionGlobalGarageFragment(licensePlate,
        vehicleName)

    /**
     * defaultView is a non-null Int, so its default is 0 rather than null.
     */
    public fun actionGlobalLandingActivity(defaultView: Int = 0, extraData:
        RegistrationDataStore.ExtraRegistrationData? = null): NavDirections =
        MainNavGraphDirections.actionGlobalLandingActivity(defaultView, extraData)

    public fun actionGlobalOdr(targetId: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalOdr(targetId)

    public fun actionGlobalSinglevin(vin: String? = null, listing: PreRegistration.SingleVinListing? = null):
        NavDirections = MainNavGraphDirections.actionGlobalSinglevin(vin, listing)

    /**
     * This and the later factories take required parameters with no defaults.
     */
    public fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement): NavDirections =
        MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

    public fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections =
        MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

    public fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle): NavDirections
        = MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

    public fun actionGlobalMvsChooseAPlanFragment(extraRegistrationData: RegistrationDataStore.ExtraRegistrationData): NavDirections =
        MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

    /**
     * bookingId is nullable but has no default, so callers must still pass it explicitly, even as
     * null.
     */
    public fun actionGlobalOdrViewBookingFragment(bookingId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalOdrViewBookingFragment(bookingId)

    public fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections =
        MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

    public fun actionGlobalSingleVinProductDetailsFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

    /**
     * This reopens the survey prompt through the global action. The local action below moves on to
     * the survey fragment instead.
     */
    public fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections =
        MainNavGraphDirections.actionGlobalSurveyPromptModal(survey)

    public fun actionGlobalSvsEditBookingModal(booking: SvsBooking): NavDirections =
        MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking)

    public fun actionGlobalSvsViewBookingFragment(bookingId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalSvsViewBookingFragment(bookingId)

    public fun actionGlobalUploadDocumentFragment(temp: String?): NavDirections =
        MainNavGraphDirections.actionGlobalUploadDocumentFragment(temp)

    public fun actionNavigationHomePop(): NavDirections =
        MainNavGraphDirections.actionNavigationHomePop()

    /**
     * Returns the private class typed as NavDirections, so callers only see getActionId and
     * getArguments.
     */
    public fun actionSurveyPromptModalToSurveyFragment(survey: Survey): NavDirections =
        ActionSurveyPromptModalToSurveyFragment(survey)
  }
}
