/*
 * Builds the navigation directions that the report-accident screen can use. A private data class
 * carries the chosen ReportAccidentScreen for the action that returns to the same screen. The
 * companion object is the only way to get directions, since the outer constructor is private. Each
 * global action there passes its arguments unchanged to MainNavGraphDirections, so callers can
 * reach shared destinations without importing that class.
 */
package com.mivatia.clutch.rewrite.ui.account.report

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

class ReportAccidentFragmentDirections private constructor() {
  /**
   * Being a data class gives equality and hashCode based on screen, so two self-actions for the
   * same screen compare equal; the default is Screen1.
   */
  private data class ActionNavigationReportAccidentSelf(
    public val screen: ReportAccidentFragment.Companion.ReportAccidentScreen =
        ReportAccidentFragment.Companion.ReportAccidentScreen.Screen1
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_navigation_reportAccident_self

    /**
     * Silences the static warning that these casts cannot succeed; each cast only runs after the
     * isAssignableFrom check for its interface passes at runtime.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle
      {
        // A new Bundle is built on every call, so changing one caller's bundle never affects
        // another's.
        val result = Bundle()
        // The interfaces are checked in order, Parcelable first and Serializable second, and the
        // value is stored under the "screen" key. If ReportAccidentScreen implements neither, the
        // bundle comes back empty and the destination gets no "screen" argument.
        if (Parcelable::class.java.isAssignableFrom(ReportAccidentFragment.Companion.ReportAccidentScreen::class.java)) {
          result.putParcelable("screen", this.screen as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ReportAccidentFragment.Companion.ReportAccidentScreen::class.java)) {
          result.putSerializable("screen", this.screen as Serializable)
        }
        return result
      }
  }

  public companion object {
    public fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement): NavDirections =
        MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

    /**
     * All three arguments are nullable and default to null, so calling
     * actionGlobalBookingDetailModal() with no arguments passes three nulls to the global action.
     */
    public fun actionGlobalBookingDetailModal(
      id: String? = null,
      transitionName: String? = null,
      bookingStripe: MvsBooking? = null,
    ): NavDirections = MainNavGraphDirections.actionGlobalBookingDetailModal(id, transitionName,
        bookingStripe)

    public fun actionGlobalBookingsFragment(id: String? = null, bookingTransitionView: String?
        = null): NavDirections = MainNavGraphDirections.actionGlobalBookingsFragment(id,
        bookingTransitionView)

    public fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections =
        MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

    public fun actionGlobalGarageFragment(id: String? = null, transitionName: String? = null):
        NavDirections = MainNavGraphDirections.actionGlobalGarageFragment(id, transitionName)

    public fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle):
        NavDirections = MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

    /**
     * resumeRegistrationStep defaults to 0 when the caller does not give a step.
     */
    public fun actionGlobalLandingActivity(
      resumeRegistrationStep: Int = 0,
      extraRegistrationData: RegistrationDataStore.ExtraRegistrationData? = null,
    ): NavDirections = MainNavGraphDirections.actionGlobalLandingActivity(resumeRegistrationStep,
        extraRegistrationData)

    public fun actionGlobalMvsChooseAPlanFragment(extraRegistrationData:
        RegistrationDataStore.ExtraRegistrationData): NavDirections =
        MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

    public fun actionGlobalOdr(documentType: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalOdr(documentType)

    /**
     * The id is nullable but has no default, so callers must pass it, even when it is null.
     */
    public fun actionGlobalOdrViewBookingFragment(id: String?): NavDirections =
        MainNavGraphDirections.actionGlobalOdrViewBookingFragment(id)

    public fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections =
        MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

    public fun actionGlobalSingleVinProductDetailsFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

    public fun
        actionGlobalSinglevin(listingMake: String? = null, listingInfo: PreRegistration.SingleVinListing?
        = null): NavDirections = MainNavGraphDirections.actionGlobalSinglevin(listingMake,
        listingInfo)

    public fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections =
        MainNavGraphDirections.actionGlobalSurveyPromptModal(survey)

    public fun actionGlobalSvsEditBookingModal(booking: SvsBooking): NavDirections =
        MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking)

    public fun actionGlobalSvsViewBookingFragment(id: String?): NavDirections =
        MainNavGraphDirections.actionGlobalSvsViewBookingFragment(id)

    public fun actionGlobalUploadDocumentFragment(documentType: String?): NavDirections =
        MainNavGraphDirections.actionGlobalUploadDocumentFragment(documentType)

    public fun actionNavigationHomePop(): NavDirections =
        MainNavGraphDirections.actionNavigationHomePop()

    /**
     * This is the only factory here that does not delegate. It wraps the screen in the local data
     * class, so actionNavigationReportAccidentSelf() with no argument yields arguments whose
     * "screen" is Screen1.
     */
    public
        fun actionNavigationReportAccidentSelf(screen: ReportAccidentFragment.Companion.ReportAccidentScreen
        = ReportAccidentFragment.Companion.ReportAccidentScreen.Screen1): NavDirections =
        ActionNavigationReportAccidentSelf(screen)
  }
}
