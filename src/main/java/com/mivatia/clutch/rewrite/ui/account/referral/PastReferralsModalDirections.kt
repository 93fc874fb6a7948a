/*
 * Gives this dialog access to the main navigation graph's global actions. Each function passes its
 * arguments unchanged to the function of the same name on MainNavGraphDirections and returns the
 * NavDirections it builds. Where a parameter has a default (null, or 0 for flags), callers may
 * leave it out. Nullable parameters without a default, such as id in
 * actionGlobalOdrViewBookingFragment, must still be passed explicitly.
 */
package com.mivatia.clutch.rewrite.ui.account.referral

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
 * The private constructor prevents instances, so the functions are only reached through the
 * companion object.
 */
class PastReferralsModalDirections private constructor() {
    companion object {
        fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement): NavDirections = MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

        /**
         * All three arguments are optional, so a call with none of them passes null for id, source
         * and booking.
         */
        fun actionGlobalBookingDetailModal(id: String? = null, source: String? = null, booking: MvsBooking? = null): NavDirections = MainNavGraphDirections.actionGlobalBookingDetailModal(id, source, booking)

        fun actionGlobalBookingsFragment(id: String? = null, source: String? = null): NavDirections = MainNavGraphDirections.actionGlobalBookingsFragment(id, source)

        /**
         * productType has no default and must always be given.
         */
        fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections = MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

        fun actionGlobalGarageFragment(id: String? = null, source: String? = null): NavDirections = MainNavGraphDirections.actionGlobalGarageFragment(id, source)

        fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle): NavDirections = MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

        /**
         * Called with no arguments, this passes flags 0 and null data.
         */
        fun actionGlobalLandingActivity(flags: Int = 0, data: RegistrationDataStore.ExtraRegistrationData? = null): NavDirections = MainNavGraphDirections.actionGlobalLandingActivity(flags, data)

        fun actionGlobalMvsChooseAPlanFragment(extraRegistrationData: RegistrationDataStore.ExtraRegistrationData): NavDirections = MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

        /**
         * id defaults to null here, but the same parameter in actionGlobalOdrViewBookingFragment
         * below has no default.
         */
        fun actionGlobalOdr(id: String? = null): NavDirections = MainNavGraphDirections.actionGlobalOdr(id)

        fun actionGlobalOdrViewBookingFragment(id: String?): NavDirections = MainNavGraphDirections.actionGlobalOdrViewBookingFragment(id)

        fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections = MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

        /**
         * Takes no arguments, so the NavDirections it returns carries nothing beyond the action
         * itself.
         */
        fun actionGlobalSingleVinProductDetailsFragment(): NavDirections = MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

        /**
         * id and listing are optional independently of each other, so either one, both or neither
         * may be supplied.
         */
        fun actionGlobalSinglevin(id: String? = null, listing: PreRegistration.SingleVinListing? = null): NavDirections = MainNavGraphDirections.actionGlobalSinglevin(id, listing)

        fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections = MainNavGraphDirections.actionGlobalSurveyPromptModal(survey)

        fun actionGlobalSvsEditBookingModal(booking: SvsBooking): NavDirections = MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking)

        fun actionGlobalSvsViewBookingFragment(id: String?): NavDirections = MainNavGraphDirections.actionGlobalSvsViewBookingFragment(id)

        fun actionGlobalUploadDocumentFragment(id: String?): NavDirections = MainNavGraphDirections.actionGlobalUploadDocumentFragment(id)

        /**
         * Takes no arguments and simply returns the home pop action from the main graph.
         */
        fun actionNavigationHomePop(): NavDirections = MainNavGraphDirections.actionNavigationHomePop()
    }
}
