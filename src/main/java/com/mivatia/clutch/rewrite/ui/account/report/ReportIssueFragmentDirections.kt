/*
 * Gives the report-issue screen named entry points for the app-wide navigation actions, each of
 * which returns the NavDirections that MainNavGraphDirections builds from the same arguments in
 * the same order. Nothing is stored or shared between calls, so they can be made in any order; a
 * caller passes the result to its navigation controller. Optional parameters default to null, or
 * to 0 for the landing step, and those defaults are what reach MainNavGraphDirections when left
 * out.
 */
package com.mivatia.clutch.rewrite.ui.account.report

import androidx.navigation.NavDirections
import com.mivatia.clutch.MainNavGraphDirections
import com.mivatia.clutch.rewrite.data.models.DocumentAgreement
import com.mivatia.clutch.rewrite.data.models.MvsBooking
import com.mivatia.clutch.rewrite.data.models.PastBooking
import com.mivatia.clutch.rewrite.data.models.PreRegistration
import com.mivatia.clutch.rewrite.data.models.Survey
import com.mivatia.clutch.rewrite.data.models.SvsBooking
import com.mivatia.clutch.rewrite.data.models.YourGarageVehicle
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.RegistrationDataStore

/**
 * The private constructor means the class is never instantiated, so every action is reached
 * through the companion, as ReportIssueFragmentDirections.actionGlobalOdr().
 */
public class ReportIssueFragmentDirections private constructor() {
  public companion object {
    public fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement): NavDirections =
        MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

    /**
     * All three arguments are optional and passed positionally, so a call with only booking set
     * forwards (null, null, booking).
     */
    public fun actionGlobalBookingDetailModal(
      bookingId: String? = null,
      fromDeepLink: String? = null,
      booking: MvsBooking? = null
    ): NavDirections = MainNavGraphDirections.actionGlobalBookingDetailModal(bookingId, fromDeepLink, booking)

    /**
     * Called with no arguments, this forwards (null, null) for fromDeepLink and fromTab.
     */
    public fun actionGlobalBookingsFragment(fromDeepLink: String? = null, fromTab: String? = null):
        NavDirections = MainNavGraphDirections.actionGlobalBookingsFragment(fromDeepLink, fromTab)

    public fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections =
        MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

    public fun actionGlobalGarageFragment(fromDeepLink: String? = null, fromTab: String? = null):
        NavDirections = MainNavGraphDirections.actionGlobalGarageFragment(fromDeepLink, fromTab)

    public fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle): NavDirections =
        MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

    /**
     * With no arguments the landing action receives step 0 and null data, and a caller that wants
     * another step must pass it explicitly.
     */
    public fun actionGlobalLandingActivity(step: Int = 0, `data`:
        RegistrationDataStore.ExtraRegistrationData? = null): NavDirections =
        MainNavGraphDirections.actionGlobalLandingActivity(step, data)

    /**
     * The registration data is non-null here and has no default, so callers must supply it.
     */
    public fun actionGlobalMvsChooseAPlanFragment(`extraRegistrationData`:
        RegistrationDataStore.ExtraRegistrationData): NavDirections =
        MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

    public fun actionGlobalOdr(fromDeepLink: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalOdr(fromDeepLink)

    /**
     * The booking id may be null but has no default, so a caller has to write null explicitly
     * rather than omit it.
     */
    public fun actionGlobalOdrViewBookingFragment(bookingId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalOdrViewBookingFragment(bookingId)

    public fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections =
        MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

    /**
     * Takes no arguments and simply forwards the call.
     */
    public fun actionGlobalSingleVinProductDetailsFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

    public fun actionGlobalSinglevin(
      fromDeepLink: String? = null,
      listing: PreRegistration.SingleVinListing? = null
    ): NavDirections = MainNavGraphDirections.actionGlobalSinglevin(fromDeepLink, listing)

    public fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections =
        MainNavGraphDirections.actionGlobalSurveyPromptModal(survey)

    public fun actionGlobalSvsEditBookingModal(booking: SvsBooking): NavDirections =
        MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking)

    public fun actionGlobalSvsViewBookingFragment(bookingId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalSvsViewBookingFragment(bookingId)

    public fun actionGlobalUploadDocumentFragment(documentId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalUploadDocumentFragment(documentId)

    /**
     * Unlike the actionGlobal methods this one is named for the home destination, and it forwards
     * with no arguments.
     */
    public fun actionNavigationHomePop(): NavDirections =
        MainNavGraphDirections.actionNavigationHomePop()
  }
}
