/*
 * Provides the navigation actions for the edit booking template screen by forwarding to
 * MainNavGraphDirections. Every function in the companion passes its arguments unchanged to the
 * function of the same name there and returns the NavDirections it builds. This gives the screen a
 * single entry point to the shared graph destinations. The class holds no state, and its functions
 * can be called in any order.
 */
package com.mivatia.clutch.rewrite.ui.bookings.bookingtemplate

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
 * The private constructor prevents instances, so callers use the companion functions directly, as
 * in EditBookingTemplateActivityDirections.actionGlobalOdr(id).
 */
class EditBookingTemplateActivityDirections private constructor() {
    companion object {
        /**
         * The document is required and non-null here, unlike the id and name pairs elsewhere,
         * which default to null.
         */
        fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement): NavDirections =
            MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

        /**
         * All three arguments default to null, so a caller may pass only an id, only a booking, or
         * nothing, and each value is forwarded as given, nulls included.
         */
        fun actionGlobalBookingDetailModal(
            id: String? = null,
            name: String? = null,
            booking: MvsBooking? = null
        ): NavDirections = MainNavGraphDirections.actionGlobalBookingDetailModal(
            id,
            name,
            booking
        )

        fun actionGlobalBookingsFragment(
            id: String? = null,
            name: String? = null
        ): NavDirections = MainNavGraphDirections.actionGlobalBookingsFragment(id, name)

        fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections =
            MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

        fun actionGlobalGarageFragment(id: String? = null, name: String? = null): NavDirections =
            MainNavGraphDirections.actionGlobalGarageFragment(id, name)

        fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle):
            NavDirections = MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

        /**
         * action defaults to 0 and data to null, so a call with no arguments forwards exactly
         * those two values.
         */
        fun actionGlobalLandingActivity(
            action: Int = 0,
            data: RegistrationDataStore.ExtraRegistrationData? = null
        ): NavDirections = MainNavGraphDirections.actionGlobalLandingActivity(action, data)

        fun actionGlobalMvsChooseAPlanFragment(extraRegistrationData:
            RegistrationDataStore.ExtraRegistrationData): NavDirections =
                MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

        fun actionGlobalOdr(id: String? = null): NavDirections =
            MainNavGraphDirections.actionGlobalOdr(id)

        /**
         * Unlike actionGlobalOdr, id has no default here, so callers must pass it explicitly,
         * though null is still accepted.
         */
        fun actionGlobalOdrViewBookingFragment(id: String?): NavDirections =
            MainNavGraphDirections.actionGlobalOdrViewBookingFragment(id)

        fun actionGlobalRatePastBookings(pastBooking: PastBooking):
                NavDirections = MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

        /**
         * Takes no arguments and forwards none.
         */
        fun actionGlobalSingleVinProductDetailsFragment(): NavDirections =
            MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

        fun actionGlobalSinglevin(
            id: String? = null,
            listing: PreRegistration.SingleVinListing? = null
        ): NavDirections = MainNavGraphDirections.actionGlobalSinglevin(id, listing)

        fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections =
            MainNavGraphDirections.actionGlobalSurveyPromptModal(survey)

        fun actionGlobalSvsEditBookingModal(booking: SvsBooking):
                NavDirections = MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking)

        fun actionGlobalSvsViewBookingFragment(id: String?): NavDirections =
            MainNavGraphDirections.actionGlobalSvsViewBookingFragment(id)

        fun actionGlobalUploadDocumentFragment(id: String?): NavDirections =
            MainNavGraphDirections.actionGlobalUploadDocumentFragment(id)

        /**
         * Like the other functions, this returns the NavDirections from MainNavGraphDirections
         * without changing it.
         */
        fun actionNavigationHomePop(): NavDirections =
            MainNavGraphDirections.actionNavigationHomePop()
    }
}
