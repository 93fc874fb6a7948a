/*
 * Exposes the main navigation graph's global actions under the insurance scanning screen's name,
 * so code in this package can reach booking, garage, survey, document and landing destinations.
 * Each function forwards its arguments unchanged to MainNavGraphDirections and returns its result,
 * keeping no state. It shares its package with RegistrationScanDriversInsuranceFragmentDirections,
 * which points at the registration graph instead, so the class a caller imports decides which
 * graph's actions are available.
 */
package com.mivatia.registration.ui.registration.scandriversinsurance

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
 * The private constructor leaves nothing to instantiate, so only the companion functions are used.
 */
class ScanDriversInsuranceFragmentDirections private constructor() {
    companion object {
        fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement) =
            MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

        /**
         * All three arguments default to null, so the modal can be opened by id, by extra id, by a
         * full MvsBooking or by any mix of these. The resulting values are always passed on
         * explicitly.
         */
        fun actionGlobalBookingDetailModal(
            id: String? = null,
            extraId: String? = null,
            booking: MvsBooking? = null,
        ) = MainNavGraphDirections.actionGlobalBookingDetailModal(id, extraId, booking)

        fun actionGlobalBookingsFragment(id: String? = null, extraId: String? = null) =
            MainNavGraphDirections.actionGlobalBookingsFragment(id, extraId)

        fun actionGlobalFirstBookingActivity(productType: ProductType) =
            MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

        fun actionGlobalGarageFragment(id: String? = null, extraId: String? = null) =
            MainNavGraphDirections.actionGlobalGarageFragment(id, extraId)

        fun actionGlobalGarageVehicleDetailsFragment(
            vehicle: YourGarageVehicle,
        ) = MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

        /**
         * Both arguments are optional: code defaults to 0 and data defaults to null, and the two
         * are forwarded in that order.
         */
        fun actionGlobalLandingActivity(code: Int = 0, data: RegistrationDataStore.ExtraRegistrationData? = null) =
            MainNavGraphDirections.actionGlobalLandingActivity(code, data)

        fun actionGlobalMvsChooseAPlanFragment(
            extraRegistrationData: RegistrationDataStore.ExtraRegistrationData,
        ) = MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

        /**
         * Callers can pass an id or leave it out here. The view-booking action below has no
         * default, so its id must be given even when it is null.
         */
        fun actionGlobalOdr(id: String? = null) = MainNavGraphDirections.actionGlobalOdr(id)

        fun actionGlobalOdrViewBookingFragment(id: String?) =
            MainNavGraphDirections.actionGlobalOdrViewBookingFragment(id)

        fun actionGlobalRatePastBookings(pastBooking: PastBooking) =
            MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

        fun actionGlobalSingleVinProductDetailsFragment() =
            MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

        fun actionGlobalSinglevin(id: String? = null, listing: PreRegistration.SingleVinListing? = null) =
            MainNavGraphDirections.actionGlobalSinglevin(id, listing)

        fun actionGlobalSurveyPromptModal(survey: Survey) =
            MainNavGraphDirections.actionGlobalSurveyPromptModal(survey)

        fun actionGlobalSvsEditBookingModal(booking: SvsBooking) =
            MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking)

        fun actionGlobalSvsViewBookingFragment(id: String?) =
            MainNavGraphDirections.actionGlobalSvsViewBookingFragment(id)

        fun actionGlobalUploadDocumentFragment(id: String?) =
            MainNavGraphDirections.actionGlobalUploadDocumentFragment(id)

        /**
         * Unlike most actions here, this takes no arguments and simply returns the main graph's
         * home pop action.
         */
        fun actionNavigationHomePop() = MainNavGraphDirections.actionNavigationHomePop()
    }
}
