/*
 * Gives this screen typed navigation actions, each of which returns a NavDirections object. Every
 * function passes its arguments unchanged to the function of the same name in
 * MainNavGraphDirections. Because of that, the graph's global destinations can be reached from the
 * licenses screen with the same argument types as anywhere else. The class cannot be instantiated,
 * so callers only use the companion functions.
 */
package com.mivatia.clutch.rewrite.ui.account.about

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
 * The constructor is private, so the companion object holds the whole API and no instances exist.
 */
class ThirdPartyLicensesFragmentDirections private constructor() {
  companion object {
    fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement): NavDirections =
        MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

    /**
     * All three arguments default to null. A caller can identify the booking by id and type, pass
     * the booking object, or give any mix of these.
     */
    fun actionGlobalBookingDetailModal(
        id: String? = null,
        type: String? = null,
        booking: MvsBooking? = null
    ): NavDirections = MainNavGraphDirections.actionGlobalBookingDetailModal(id, type, booking)

    fun actionGlobalBookingsFragment(id: String? = null, type: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalBookingsFragment(id, type)

    fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections =
        MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

    fun actionGlobalGarageFragment(id: String? = null, type: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalGarageFragment(id, type)

    fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle): NavDirections =
        MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

    /**
     * flags defaults to 0 and extraData defaults to null. Both are passed on as they are.
     */
    fun actionGlobalLandingActivity(flags: Int = 0, extraData: RegistrationDataStore.ExtraRegistrationData? = null):
        NavDirections = MainNavGraphDirections.actionGlobalLandingActivity(flags, extraData)

    /**
     * Unlike actionGlobalLandingActivity, this action requires the registration data and has no
     * default.
     */
    fun actionGlobalMvsChooseAPlanFragment(extraRegistrationData: RegistrationDataStore.ExtraRegistrationData):
        NavDirections =
        MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

    fun actionGlobalOdr(id: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalOdr(id)

    /**
     * id may be null but has no default, so every caller must pass it explicitly, even if the
     * value is null. actionGlobalSvsViewBookingFragment and actionGlobalUploadDocumentFragment
     * behave the same way.
     */
    fun actionGlobalOdrViewBookingFragment(id: String?): NavDirections =
        MainNavGraphDirections.actionGlobalOdrViewBookingFragment(id)

    fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections =
        MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

    /**
     * Takes no arguments and returns the graph's action unchanged.
     */
    fun actionGlobalSingleVinProductDetailsFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

    /**
     * Both vin and listing are optional, so the single-VIN destination can be opened with either
     * one, with both, or with neither.
     */
    fun actionGlobalSinglevin(vin: String? = null, listing: PreRegistration.SingleVinListing? = null): NavDirections
            = MainNavGraphDirections.actionGlobalSinglevin(vin, listing)

    fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections =
        MainNavGraphDirections.actionGlobalSurveyPromptModal(survey)

    fun actionGlobalSvsEditBookingModal(booking: SvsBooking): NavDirections =
        MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking)

    fun actionGlobalSvsViewBookingFragment(id: String?): NavDirections =
        MainNavGraphDirections.actionGlobalSvsViewBookingFragment(id)

    fun actionGlobalUploadDocumentFragment(id: String?): NavDirections =
        MainNavGraphDirections.actionGlobalUploadDocumentFragment(id)

    /**
     * Takes no arguments. It returns the graph's home-pop action for this screen.
     */
    fun actionNavigationHomePop(): NavDirections =
        MainNavGraphDirections.actionNavigationHomePop()
  }
}
