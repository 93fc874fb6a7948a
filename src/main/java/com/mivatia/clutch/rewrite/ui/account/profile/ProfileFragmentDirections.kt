/*
 * Builds the NavDirections that the profile screen hands to a NavController to move elsewhere in
 * the app. Most factories pass their arguments unchanged to MainNavGraphDirections, so a global
 * destination gets the same action and arguments here as from any other screen using that shared
 * set. The last four factories instead wrap an action id from R in ActionOnlyNavDirections, so
 * those destinations receive no values from the profile screen. Nothing is stored between calls,
 * so the factories can be called in any order.
 */
package com.mivatia.clutch.rewrite.ui.account.profile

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

/**
 * The private constructor blocks instances, so every factory is reached through the companion, as
 * in ProfileFragmentDirections.actionNavigationProfileToAboutFragment().
 */
class ProfileFragmentDirections private constructor() {
  companion object {
    public fun actionNavigationHomePop(): NavDirections =
        MainNavGraphDirections.actionNavigationHomePop()

    public fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement): NavDirections =
        MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

    /**
     * Every parameter defaults to null, so a caller can name only the one it has, for example
     * actionGlobalBookingDetailModal(bookingId = id), and the other two are passed on as null.
     */
    public fun actionGlobalBookingDetailModal(
      bookingUuid: String? = null,
      bookingId: String? = null,
      booking: MvsBooking? = null,
    ): NavDirections = MainNavGraphDirections.actionGlobalBookingDetailModal(bookingUuid, bookingId,
        booking)

    public fun actionGlobalBookingsFragment(bookingId: String? = null, type: String? = null):
        NavDirections = MainNavGraphDirections.actionGlobalBookingsFragment(bookingId, type)

    public fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections =
        MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

    public fun actionGlobalGarageFragment(vehicleId: String? = null, step: String? = null):
        NavDirections = MainNavGraphDirections.actionGlobalGarageFragment(vehicleId, step)

    public fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle):
        NavDirections =
        MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

    /**
     * With no arguments this passes step 0 and null data; step is not range checked, so any Int
     * reaches the shared action.
     */
    public fun actionGlobalLandingActivity(step: Int = 0, data: RegistrationDataStore.ExtraRegistrationData? = null):
        NavDirections = MainNavGraphDirections.actionGlobalLandingActivity(step, data)

    public
        fun
        actionGlobalMvsChooseAPlanFragment(extraRegistrationData: RegistrationDataStore.ExtraRegistrationData):
        NavDirections = MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

    public fun actionGlobalOdr(productType: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalOdr(productType)

    /**
     * Unlike the optional parameters nearby, bookingId has no default, so callers must pass it
     * even when it is null.
     */
    public fun actionGlobalOdrViewBookingFragment(bookingId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalOdrViewBookingFragment(bookingId)

    public fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections =
        MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

    public fun actionGlobalSingleVinProductDetailsFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

    public fun actionGlobalSinglevin(singleVinUuid: String? = null, singleVinListing:
        PreRegistration.SingleVinListing? = null): NavDirections =
        MainNavGraphDirections.actionGlobalSinglevin(singleVinUuid, singleVinListing)

    public fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections =
        MainNavGraphDirections.actionGlobalSurveyPromptModal(survey)

    public fun actionGlobalSvsEditBookingModal(booking: SvsBooking): NavDirections =
        MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking)

    public fun actionGlobalSvsViewBookingFragment(bookingId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalSvsViewBookingFragment(bookingId)

    public fun actionGlobalUploadDocumentFragment(documentId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalUploadDocumentFragment(documentId)

    /**
     * From here down each factory returns ActionOnlyNavDirections, whose argument bundle is always
     * empty. Giving one of these destinations an argument would mean returning a different
     * NavDirections type.
     */
    public fun actionNavigationProfileToAboutFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_profile_to_aboutFragment)

    public fun actionNavigationProfileToNavigationReferral(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_profile_to_navigation_referral)

    public
        fun
        actionNavigationProfileToScanDriversInsuranceFragment():
        NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_profile_to_scanDriversInsuranceFragment)

    public fun actionNavigationProfileToUpdatePaymentFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_profile_to_updatePaymentFragment)
  }
}
