/*
 * Gives the ODR view-booking screen the main navigation graph's global actions. Each companion
 * function passes its arguments unchanged to the same-named function on MainNavGraphDirections and
 * returns that NavDirections. Destinations, argument keys and bundling therefore all come from
 * that function. Nothing navigates until the result is handed to a NavController.
 */
package com.mivatia.clutch.rewrite.ui.bookings.odrbooking

import androidx.annotation.CheckResult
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

class OdrViewBookingFragmentDirections private constructor() {
  companion object {
    /**
     * All three parameters default to null, so a caller may give only a booking id, only a booking
     * object, or neither.
     */
    @CheckResult
    public fun actionGlobalBookingDetailModal(
      bookingId: String? = null,
      source: String? = null,
      booking: MvsBooking? = null
    ): NavDirections =
        MainNavGraphDirections.actionGlobalBookingDetailModal(bookingId, source, booking)

    /**
     * Both values are optional and are forwarded in the same order the target function takes them.
     */
    @CheckResult
    public fun actionGlobalBookingsFragment(bookingId: String? = null,
        source: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalBookingsFragment(bookingId, source)

    @CheckResult
    public fun actionGlobalGarageFragment(garageId: String? = null,
        source: String? = null): NavDirections = MainNavGraphDirections.actionGlobalGarageFragment(garageId,
        source)

    /**
     * Unlike the booking actions, a vehicle is required and has no default.
     */
    @CheckResult
    public fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle): NavDirections =
        MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

    @CheckResult
    public fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections =
        MainNavGraphDirections.actionGlobalSurveyPromptModal(survey)

    @CheckResult
    public fun actionGlobalOdr(preRegistrationId: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalOdr(preRegistrationId)

    /**
     * Takes no arguments, so the returned directions carry only what MainNavGraphDirections
     * supplies.
     */
    @CheckResult
    public fun actionNavigationHomePop(): NavDirections = MainNavGraphDirections.actionNavigationHomePop()

    /**
     * documentId is nullable but has no default, so every caller must write the argument, even
     * when passing null.
     */
    @CheckResult
    public fun actionGlobalUploadDocumentFragment(documentId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalUploadDocumentFragment(documentId)

    @CheckResult
    public fun actionGlobalMvsChooseAPlanFragment(extraRegistrationData: RegistrationDataStore.ExtraRegistrationData):
        NavDirections =
        MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

    @CheckResult
    public fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections =
        MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

    @CheckResult
    public fun actionGlobalSvsEditBookingModal(booking: SvsBooking): NavDirections =
        MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking)

    /**
     * The same rule as the upload action applies: the nullable bookingId has to be passed
     * explicitly.
     */
    @CheckResult
    public fun actionGlobalSvsViewBookingFragment(bookingId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalSvsViewBookingFragment(bookingId)

    /**
     * Both values default to null. listing is a nested type of PreRegistration.
     */
    @CheckResult
    public fun actionGlobalSinglevin(preRegistrationId: String? = null,
        listing: PreRegistration.SingleVinListing? = null): NavDirections =
        MainNavGraphDirections.actionGlobalSinglevin(preRegistrationId, listing)

    @CheckResult
    public fun actionGlobalSingleVinProductDetailsFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

    @CheckResult
    public fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections =
        MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

    /**
     * This bookingId also has no default, so callers must supply it, possibly as null.
     */
    @CheckResult
    public fun actionGlobalOdrViewBookingFragment(bookingId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalOdrViewBookingFragment(bookingId)

    /**
     * flags defaults to 0 and data to null. Both are forwarded as given, with no check on the flag
     * value here.
     */
    @CheckResult
    public fun actionGlobalLandingActivity(flags: Int = 0,
        data: RegistrationDataStore.ExtraRegistrationData? = null): NavDirections =
        MainNavGraphDirections.actionGlobalLandingActivity(flags, data)

    /**
     * A DocumentAgreement is required, just as the survey prompt requires a Survey.
     */
    @CheckResult
    public fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement): NavDirections =
        MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)
  }
}
