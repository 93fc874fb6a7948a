/*
 * Gives the single-vehicle booking view a typed way to build navigation actions into the app-wide
 * graph. Every function lives in the companion object and forwards its arguments, unchanged and in
 * the same order, to the same-named global action in MainNavGraphDirections. The function returns
 * the resulting NavDirections. No state is kept, so the calls can be made in any order and any
 * number of times.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.view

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
 * The private constructor stops instantiation, so callers only use the companion functions, for
 * example SvsViewBookingFragmentDirections.actionGlobalSvsEditBookingModal(booking).
 */
class SvsViewBookingFragmentDirections private constructor() {
  companion object {
    fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement):
        NavDirections = MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

    /**
     * All three arguments default to null and are passed positionally. If the global action's
     * parameter order changes, this forwarding must change too, or values land in the wrong slots.
     */
    fun actionGlobalBookingDetailModal(
      uniqueBookingId: String? = null,
      bdlId: String? = null,
      booking: MvsBooking? = null,
    ): NavDirections = MainNavGraphDirections.actionGlobalBookingDetailModal(
      uniqueBookingId,
      bdlId,
      booking
    )

    /**
     * Both identifiers are optional. Leaving them out forwards two nulls to the bookings
     * destination.
     */
    fun actionGlobalBookingsFragment(newBookingId: String? = null, newBookingBdl: String? = null):
        NavDirections = MainNavGraphDirections.actionGlobalBookingsFragment(newBookingId,
        newBookingBdl)

    fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections =
        MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

    /**
     * The bdl value comes before the unique id here. Both are String?, so swapping them would
     * still compile while passing the wrong value.
     */
    fun actionGlobalGarageFragment(
      newJoinedVinBdl: String? = null,
      newJoinedVinUniqueId: String? = null,
    ): NavDirections = MainNavGraphDirections.actionGlobalGarageFragment(newJoinedVinBdl,
        newJoinedVinUniqueId)

    fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle): NavDirections =
        MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

    /**
     * preselectVin defaults to 0 rather than null, so the landing action always receives an Int.
     */
    fun
        actionGlobalLandingActivity(preselectVin: Int = 0,
        referralAndPromoCode: RegistrationDataStore.ExtraRegistrationData? = null): NavDirections =
        MainNavGraphDirections.actionGlobalLandingActivity(preselectVin, referralAndPromoCode)

    fun actionGlobalMvsChooseAPlanFragment(extraRegistrationData: RegistrationDataStore.ExtraRegistrationData):
        NavDirections = MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

    fun actionGlobalOdr(id: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalOdr(id)

    /**
     * The id is nullable but has no default, so callers must pass it explicitly, even when passing
     * null.
     */
    fun actionGlobalOdrViewBookingFragment(uniqueBookingId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalOdrViewBookingFragment(uniqueBookingId)

    fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections =
        MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

    /**
     * Takes no arguments and yields the global action as is.
     */
    fun actionGlobalSingleVinProductDetailsFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

    fun actionGlobalSinglevin(
      listingId: String? = null,
      overrideSingleVinListing: PreRegistration.SingleVinListing? = null,
    ): NavDirections = MainNavGraphDirections.actionGlobalSinglevin(listingId,
        overrideSingleVinListing)

    fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections =
        MainNavGraphDirections.actionGlobalSurveyPromptModal(survey)

    fun actionGlobalSvsEditBookingModal(booking: SvsBooking): NavDirections =
        MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking)

    /**
     * As with the ODR variant, the nullable id has no default and must be supplied.
     */
    fun actionGlobalSvsViewBookingFragment(uniqueBookingId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalSvsViewBookingFragment(uniqueBookingId)

    fun actionGlobalUploadDocumentFragment(docId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalUploadDocumentFragment(docId)

    /**
     * Takes no arguments and simply forwards to the home pop action.
     */
    fun actionNavigationHomePop(): NavDirections =
        MainNavGraphDirections.actionNavigationHomePop()
  }
}
