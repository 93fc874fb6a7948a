/*
 * Exposes the main graph's global navigation actions from the rate-past-booking modal's scope.
 * Each function passes its arguments, in the same order, to the function of the same name on
 * MainNavGraphDirections and returns the NavDirections it builds. Defaults of null, or 0 for
 * flavor, let callers leave optional arguments out.
 */
package com.mivatia.clutch.rewrite.ui.account.history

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
 * The private constructor means the class is never instantiated; it is used only through its
 * companion functions.
 */
class RatePastBookingModalDirections private constructor() {
  companion object {
    /**
     * The id is nullable but has no default, so callers must still pass it explicitly, even when
     * it is null.
     */
    fun actionGlobalSvsViewBookingFragment(id: String?): NavDirections =
        MainNavGraphDirections.actionGlobalSvsViewBookingFragment(id)

    fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement): NavDirections =
        MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

    fun actionGlobalUploadDocumentFragment(id: String?): NavDirections =
        MainNavGraphDirections.actionGlobalUploadDocumentFragment(id)

    fun actionGlobalSvsEditBookingModal(booking: SvsBooking): NavDirections =
        MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking)

    /**
     * Because id defaults to null, actionGlobalOdr() with no arguments forwards a null id.
     */
    fun actionGlobalOdr(id: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalOdr(id)

    fun actionGlobalSinglevin(vin: String? = null, listing: PreRegistration.SingleVinListing? = null):
        NavDirections = MainNavGraphDirections.actionGlobalSinglevin(vin, listing)

    fun actionGlobalBookingsFragment(tabPosition: String? = null, tabTitle: String? = null):
        NavDirections = MainNavGraphDirections.actionGlobalBookingsFragment(tabPosition, tabTitle)

    /**
     * All three parameters are optional, so actionGlobalBookingDetailModal(tab = "x") forwards
     * (null, "x", null).
     */
    fun actionGlobalBookingDetailModal(
      id: String? = null,
      tab: String? = null,
      booking: MvsBooking? = null
    ): NavDirections = MainNavGraphDirections.actionGlobalBookingDetailModal(id, tab, booking)

    fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections =
        MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

    fun actionNavigationHomePop(): NavDirections =
        MainNavGraphDirections.actionNavigationHomePop()

    fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections =
        MainNavGraphDirections.actionGlobalSurveyPromptModal(survey)

    fun actionGlobalSingleVinProductDetailsFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

    fun actionGlobalGarageFragment(selectedVehicleId: String? = null, source: String? = null):
        NavDirections = MainNavGraphDirections.actionGlobalGarageFragment(selectedVehicleId,
        source)

    fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle): NavDirections =
        MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

    fun actionGlobalMvsChooseAPlanFragment(extraRegistrationData: RegistrationDataStore.ExtraRegistrationData): NavDirections =
        MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

    fun actionGlobalOdrViewBookingFragment(id: String?): NavDirections =
        MainNavGraphDirections.actionGlobalOdrViewBookingFragment(id)

    /**
     * Takes a non-null PastBooking, which matches the non-null argument that
     * RatePastBookingModalArgs requires.
     */
    fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections =
        MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

    /**
     * Here flavor is a non-null Int that defaults to 0, unlike the nullable ids elsewhere.
     */
    fun actionGlobalLandingActivity(
      flavor: Int = 0,
      extraRegistrationData: RegistrationDataStore.ExtraRegistrationData? = null
    ): NavDirections = MainNavGraphDirections.actionGlobalLandingActivity(flavor,
        extraRegistrationData)
  }
}
