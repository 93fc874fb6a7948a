/*
 * Exposes the main navigation graph's global actions under the landing screen's name, so landing
 * code can build NavDirections without referring to MainNavGraphDirections itself. Every function
 * forwards its arguments unchanged, in the order received, to the same-named
 * MainNavGraphDirections function and returns what that builds. Nothing is stored and no call
 * order is required; the result is a NavDirections value that a NavController can navigate with.
 */
package com.mivatia.clutch.rewrite.ui.landing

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
 * The private constructor prevents instances, so the companion object's functions are the only way
 * in.
 */
class LandingActivityDirections private constructor() {
  companion object {
    public fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement): NavDirections =
        MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

    /**
     * All three arguments default to null, so calling with no arguments is valid and forwards
     * three nulls.
     */
    public fun actionGlobalBookingDetailModal(
      accessToken: String? = null,
      refreshToken: String? = null,
      booking: MvsBooking? = null,
    ): NavDirections = MainNavGraphDirections.actionGlobalBookingDetailModal(accessToken,
        refreshToken, booking)

    public fun actionGlobalBookingsFragment(accessToken: String? = null,
        refreshToken: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalBookingsFragment(accessToken, refreshToken)

    public fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections =
        MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

    public fun actionGlobalGarageFragment(accessToken: String? = null,
        refreshToken: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalGarageFragment(accessToken, refreshToken)

    public fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle): NavDirections =
        MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

    /**
     * When omitted, loginResult forwards as 0 and extraRegistrationData as null.
     */
    public fun actionGlobalLandingActivity(
      loginResult: Int = 0,
      extraRegistrationData: RegistrationDataStore.ExtraRegistrationData? = null,
    ): NavDirections = MainNavGraphDirections.actionGlobalLandingActivity(loginResult,
        extraRegistrationData)

    /**
     * Unlike most entries here, the registration data is non-null and has no default, so callers
     * must always supply it.
     */
    public fun actionGlobalMvsChooseAPlanFragment(
        extraRegistrationData: RegistrationDataStore.ExtraRegistrationData):
        NavDirections = MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

    public fun actionGlobalOdr(accessToken: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalOdr(accessToken)

    /**
     * bookingId is nullable but has no default, so callers must pass it explicitly even when it is
     * null; the SVS view-booking entry below works the same way.
     */
    public fun actionGlobalOdrViewBookingFragment(bookingId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalOdrViewBookingFragment(bookingId)

    public fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections =
        MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

    public fun actionGlobalSingleVinProductDetailsFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

    public fun actionGlobalSinglevin(vin: String? = null,
        listing: PreRegistration.SingleVinListing? = null):
        NavDirections = MainNavGraphDirections.actionGlobalSinglevin(vin, listing)

    public fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections =
        MainNavGraphDirections.actionGlobalSurveyPromptModal(survey)

    public fun actionGlobalSvsEditBookingModal(booking: SvsBooking): NavDirections =
        MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking)

    public fun actionGlobalSvsViewBookingFragment(bookingId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalSvsViewBookingFragment(bookingId)

    /**
     * accessToken has no default here, unlike the Odr, bookings and garage entries, so a caller
     * without a token must pass null explicitly.
     */
    public fun actionGlobalUploadDocumentFragment(accessToken: String?): NavDirections =
        MainNavGraphDirections.actionGlobalUploadDocumentFragment(accessToken)

    /**
     * Takes no arguments and, like every entry, only delegates.
     */
    public fun actionNavigationHomePop(): NavDirections =
        MainNavGraphDirections.actionNavigationHomePop()
  }
}
