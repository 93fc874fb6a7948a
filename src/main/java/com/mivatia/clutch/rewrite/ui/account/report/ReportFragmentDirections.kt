/*
 * Builds the NavDirections that the report screen hands to its navController. Three actions start
 * here: report accident, report issue and report mishap. Report accident carries a "screen"
 * argument that getArguments packs into a Bundle. The other two carry no arguments, and the global
 * actions are passed straight through to MainNavGraphDirections. Callers use only the companion
 * functions, because the class cannot be instantiated.
 */
package com.mivatia.clutch.rewrite.ui.account.report

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.ActionOnlyNavDirections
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
 * The private constructor blocks instances; every entry point is a companion function.
 */
class ReportFragmentDirections private constructor() {
  /**
   * Being a data class, two instances with the same screen are equal. Only
   * actionNavigationReportToNavigationReportAccident creates this class.
   */
  private data class ActionNavigationReportToNavigationReportAccident(
    val screen: ReportAccidentFragment.Companion.ReportAccidentScreen = ReportAccidentFragment.Companion.ReportAccidentScreen.Screen1
  ) : NavDirections {
    /**
     * Identifies the navigation-graph action to run; the destination reads its argument from
     * getArguments.
     */
    override fun getActionId(): Int =
      R.id.action_navigation_report_to_navigation_reportAccident

    /**
     * The casts match whichever interface check passed, so the suppressed warning does not apply
     * at runtime.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle
      {
        val result = Bundle()
        // The type is checked at runtime: a Parcelable screen is stored with putParcelable,
        // otherwise a Serializable one with putSerializable. Parcelable is tried first if a type
        // implements both.
        if (Parcelable::class.java.isAssignableFrom(ReportAccidentFragment.Companion.ReportAccidentScreen::class.java)) {
          result.putParcelable("screen", this.screen as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ReportAccidentFragment.Companion.ReportAccidentScreen::class.java)) {
          result.putSerializable("screen", this.screen as Serializable)
        }
        // If the screen type is neither Parcelable nor Serializable, the bundle comes back empty
        // and the destination gets no "screen" key.
        return result
      }
  }

  /**
   * Global actions are exposed here as well, so code on the report screen can reach them without
   * importing MainNavGraphDirections. Each function passes its arguments through unchanged.
   */
  companion object {
    public fun actionGlobalBookingDetailModal(
      start: String? = null,
      end: String? = null,
      booking: MvsBooking? = null
    ): NavDirections =
        MainNavGraphDirections.actionGlobalBookingDetailModal(start, end, booking)

    public fun actionGlobalBookingsFragment(
      start: String? = null,
      end: String? = null
    ): NavDirections = MainNavGraphDirections.actionGlobalBookingsFragment(start, end)

    public fun actionGlobalGarageFragment(
      start: String? = null,
      end: String? = null
    ): NavDirections = MainNavGraphDirections.actionGlobalGarageFragment(start, end)

    public fun actionGlobalLandingActivity(
      landingDestination: Int = 0,
      extraRegistrationData: RegistrationDataStore.ExtraRegistrationData? = null
    ): NavDirections = MainNavGraphDirections.actionGlobalLandingActivity(landingDestination, extraRegistrationData)

    public fun actionGlobalOdr(id: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalOdr(id)

    public fun actionGlobalSinglevin(
      vin: String? = null,
      singlevinListing: PreRegistration.SingleVinListing? = null
    ): NavDirections = MainNavGraphDirections.actionGlobalSinglevin(vin, singlevinListing)

    /**
     * With no argument, the screen defaults to Screen1. For example,
     * actionNavigationReportToNavigationReportAccident() yields a bundle whose "screen" entry is
     * Screen1.
     */
    public fun actionNavigationReportToNavigationReportAccident(screen: ReportAccidentFragment.Companion.ReportAccidentScreen = ReportAccidentFragment.Companion.ReportAccidentScreen.Screen1): NavDirections = ActionNavigationReportToNavigationReportAccident(screen)

    public fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement): NavDirections =
        MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

    public fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections =
        MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

    public fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle): NavDirections =
        MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

    public fun actionGlobalMvsChooseAPlanFragment(extraRegistrationData:
        RegistrationDataStore.ExtraRegistrationData): NavDirections =
        MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

    public fun actionGlobalOdrViewBookingFragment(id: String?): NavDirections =
        MainNavGraphDirections.actionGlobalOdrViewBookingFragment(id)

    public fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections =
        MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

    public fun actionGlobalSingleVinProductDetailsFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

    public fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections =
        MainNavGraphDirections.actionGlobalSurveyPromptModal(survey)

    public fun actionGlobalSvsEditBookingModal(booking: SvsBooking): NavDirections =
        MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking)

    public fun actionGlobalSvsViewBookingFragment(id: String?): NavDirections =
        MainNavGraphDirections.actionGlobalSvsViewBookingFragment(id)

    public fun actionGlobalUploadDocumentFragment(id: String?): NavDirections =
        MainNavGraphDirections.actionGlobalUploadDocumentFragment(id)

    public fun actionNavigationHomePop(): NavDirections = MainNavGraphDirections.actionNavigationHomePop()

    /**
     * ActionOnlyNavDirections carries only the action id and an empty argument set, so the issue
     * and mishap screens take no input from here.
     */
    public fun actionNavigationReportToNavigationReportIssue(): NavDirections = ActionOnlyNavDirections(R.id.action_navigation_report_to_navigation_reportIssue)

    public fun actionNavigationReportToNavigationReportMishap(): NavDirections = ActionOnlyNavDirections(R.id.action_navigation_report_to_navigation_reportMishap)
  }
}
