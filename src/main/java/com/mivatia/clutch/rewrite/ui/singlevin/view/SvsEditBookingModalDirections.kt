/*
 * Exposes navigation actions as NavDirections values. Every function forwards its arguments
 * unchanged, in the same order, to the function of the same name on MainNavGraphDirections.
 * Callers from this screen can therefore use the shared graph actions without referring to
 * MainNavGraphDirections directly. Parameters that have defaults let callers leave out optional
 * arguments.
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
 * The private constructor blocks instances, so each action is reached through the companion
 * object.
 */
class SvsEditBookingModalDirections private constructor() {
    companion object {
        fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement): NavDirections =
                MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

        /**
         * All three arguments default to null, so a caller may pass only an id, only a booking, or
         * neither.
         */
        fun actionGlobalBookingDetailModal(
            bookingId: String? = null,
            source: String? = null,
            booking: MvsBooking? = null
        ): NavDirections = MainNavGraphDirections.actionGlobalBookingDetailModal(bookingId, source,
                booking)

        /**
         * id and type both default to null, the same pair shape that actionGlobalGarageFragment
         * takes.
         */
        fun actionGlobalBookingsFragment(id: String? = null, type: String? = null): NavDirections =
                MainNavGraphDirections.actionGlobalBookingsFragment(id, type)

        fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections =
                MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

        fun actionGlobalGarageFragment(id: String? = null, type: String? = null): NavDirections =
                MainNavGraphDirections.actionGlobalGarageFragment(id, type)

        fun
                actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle): NavDirections =
                MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

        /**
         * comeBackStep defaults to 0 rather than null, and preRegData defaults to null.
         */
        fun actionGlobalLandingActivity(
            comeBackStep: Int = 0,
            preRegData: RegistrationDataStore.ExtraRegistrationData? = null
        ): NavDirections = MainNavGraphDirections.actionGlobalLandingActivity(comeBackStep,
                preRegData)

        fun
                actionGlobalMvsChooseAPlanFragment(extraRegistrationData: RegistrationDataStore.ExtraRegistrationData): NavDirections =
                MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

        /**
         * Here id defaults to null, but the id-taking actions below require it to be passed
         * explicitly, even if it is null.
         */
        fun actionGlobalOdr(id: String? = null): NavDirections =
                MainNavGraphDirections.actionGlobalOdr(id)

        /**
         * id is nullable but has no default, so every call must supply it.
         */
        fun actionGlobalOdrViewBookingFragment(id: String?): NavDirections =
                MainNavGraphDirections.actionGlobalOdrViewBookingFragment(id)

        fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections =
                MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

        /**
         * Takes no arguments and forwards the call directly.
         */
        fun actionGlobalSingleVinProductDetailsFragment(): NavDirections =
                MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

        /**
         * Both preRegId and listing are optional and default to null.
         */
        fun actionGlobalSinglevin(
            preRegId: String? = null,
            listing: PreRegistration.SingleVinListing? = null
        ): NavDirections = MainNavGraphDirections.actionGlobalSinglevin(preRegId, listing)

        fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections =
                MainNavGraphDirections.actionGlobalSurveyPromptModal(survey)

        /**
         * booking is non-null, which matches SvsEditBookingModalArgs, since it also rejects a
         * missing or null booking.
         */
        fun actionGlobalSvsEditBookingModal(booking: SvsBooking): NavDirections =
                MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking)

        /**
         * As in the ODR view action, id is nullable but must be given.
         */
        fun actionGlobalSvsViewBookingFragment(id: String?): NavDirections =
                MainNavGraphDirections.actionGlobalSvsViewBookingFragment(id)

        fun actionGlobalUploadDocumentFragment(id: String?): NavDirections =
                MainNavGraphDirections.actionGlobalUploadDocumentFragment(id)

        /**
         * Takes no arguments and forwards directly to the pop action.
         */
        fun actionNavigationHomePop(): NavDirections =
                MainNavGraphDirections.actionNavigationHomePop()
    }
}
