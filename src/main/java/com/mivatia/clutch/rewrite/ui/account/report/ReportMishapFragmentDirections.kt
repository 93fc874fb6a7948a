/*
 * Exposes the same set of app-wide navigation actions to the report-mishap screen, with every
 * method handing its arguments unchanged and in order to the matching MainNavGraphDirections
 * method and returning that NavDirections. The methods hold no state, so repeated or reordered
 * calls give results built from their arguments alone. Defaults match the report-issue
 * counterpart, so a call without optional arguments forwards null, or 0 for the landing step.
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
 * No instance can be created because the constructor is private, and callers use the static-style
 * companion methods instead.
 */
public class ReportMishapFragmentDirections private constructor() {
  public companion object {
    public fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement): NavDirections =
        MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

    /**
     * Each booking-detail argument is optional, so calling with bookingId "42" alone forwards
     * ("42", null, null).
     */
    public fun actionGlobalBookingDetailModal(
      bookingId: String? = null,
      fromDeepLink: String? = null,
      booking: MvsBooking? = null
    ): NavDirections = MainNavGraphDirections.actionGlobalBookingDetailModal(bookingId, fromDeepLink, booking)

    /**
     * Omitted deep-link and tab values both travel on as null.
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
     * Leaving out both arguments sends step 0 and data null to the landing action.
     */
    public fun actionGlobalLandingActivity(step: Int = 0, `data`:
        RegistrationDataStore.ExtraRegistrationData? = null): NavDirections =
        MainNavGraphDirections.actionGlobalLandingActivity(step, data)

    /**
     * There is no default for the registration data, and null is not accepted by this signature.
     */
    public fun actionGlobalMvsChooseAPlanFragment(`extraRegistrationData`:
        RegistrationDataStore.ExtraRegistrationData): NavDirections =
        MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

    public fun actionGlobalOdr(fromDeepLink: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalOdr(fromDeepLink)

    /**
     * bookingId is nullable yet required, so null must be passed explicitly when no id is known.
     */
    public fun actionGlobalOdrViewBookingFragment(bookingId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalOdrViewBookingFragment(bookingId)

    public fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections =
        MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

    public fun actionGlobalSingleVinProductDetailsFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

    /**
     * Either or both of fromDeepLink and listing can be left out, in which case null is forwarded
     * for each.
     */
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

    /**
     * The document id is nullable with no default, so the caller always states it, even as null.
     */
    public fun actionGlobalUploadDocumentFragment(documentId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalUploadDocumentFragment(documentId)

    /**
     * Forwards with no arguments to the home-destination action.
     */
    public fun actionNavigationHomePop(): NavDirections =
        MainNavGraphDirections.actionNavigationHomePop()
  }
}
