/*
 * Builds navigation actions that start from the garage screen. Every companion function except
 * actionNavigationGarageToGarageVehicleDetails passes its arguments unchanged to the function of
 * the same name on MainNavGraphDirections. That one function instead wraps the vehicle in a
 * private NavDirections, which supplies its own action id and packs the vehicle into the arguments
 * Bundle. The private constructor leaves the companion as the only entry point.
 */
package com.mivatia.clutch.rewrite.ui.garage

import android.os.Bundle
import android.os.Parcelable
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
import java.io.Serializable

class GarageFragmentDirections private constructor() {
    /**
     * As a data class, two such actions compare equal when their vehicles are equal. Callers only
     * ever see it as NavDirections.
     */
    private data class ActionNavigationGarageToGarageVehicleDetails(
        val vehicle: YourGarageVehicle
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_navigation_garage_to_garageVehicleDetails

        override fun getArguments(): Bundle {
            val __result = Bundle()
            // The check runs on the class at run time and tries Parcelable first. A type that is
            // both Parcelable and Serializable is therefore stored with putParcelable under the
            // key vehicle.
            if (Parcelable::class.java.isAssignableFrom(
                    YourGarageVehicle::class.java)
            ) {
                __result.putParcelable("vehicle", this.vehicle as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(
                    YourGarageVehicle::class.java)
            ) {
                __result.putSerializable("vehicle", this.vehicle as Serializable)
            } else {
                // If YourGarageVehicle is neither Parcelable nor Serializable, building the
                // arguments throws rather than returning a Bundle without the vehicle.
                throw UnsupportedOperationException(YourGarageVehicle::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return __result
        }
    }

    companion object {
        fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement): NavDirections =
                MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

        /**
         * Every parameter defaults to null, so callers can pass any subset by name, and omitted
         * values are forwarded as null.
         */
        fun actionGlobalBookingDetailModal(
            linkType: String? = null,
            linkId: String? = null,
            booking: MvsBooking? = null
        ): NavDirections = MainNavGraphDirections.actionGlobalBookingDetailModal(linkType, linkId,
                booking)

        /**
         * Takes the same two nullable strings that GarageFragmentArgs holds, and both default to
         * null.
         */
        fun actionGlobalBookingsFragment(linkType: String? = null, linkId: String? = null):
                NavDirections = MainNavGraphDirections.actionGlobalBookingsFragment(linkType, linkId)

        fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections =
                MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

        /**
         * Has the same shape as actionGlobalBookingsFragment, with linkType and linkId forwarded
         * as given.
         */
        fun actionGlobalGarageFragment(linkType: String? = null, linkId: String? = null):
                NavDirections = MainNavGraphDirections.actionGlobalGarageFragment(linkType, linkId)

        fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle): NavDirections =
                MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

        /**
         * code defaults to 0 and data defaults to null when the caller leaves them out.
         */
        fun actionGlobalLandingActivity(code: Int = 0, data: RegistrationDataStore.ExtraRegistrationData? = null):
                NavDirections = MainNavGraphDirections.actionGlobalLandingActivity(code, data)

        fun actionGlobalMvsChooseAPlanFragment(extraRegistrationData: RegistrationDataStore.ExtraRegistrationData):
                NavDirections =
                MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

        /**
         * id defaults to null here. The view-booking and upload functions below have no default,
         * so callers must pass an id, even if it is null.
         */
        fun actionGlobalOdr(id: String? = null): NavDirections =
                MainNavGraphDirections.actionGlobalOdr(id)

        fun actionGlobalOdrViewBookingFragment(id: String?): NavDirections =
                MainNavGraphDirections.actionGlobalOdrViewBookingFragment(id)

        fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections =
                MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

        /**
         * Takes no arguments, so the result carries only what MainNavGraphDirections puts in it.
         */
        fun actionGlobalSingleVinProductDetailsFragment(): NavDirections =
                MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

        /**
         * Both id and listing may be omitted, and each one is then forwarded as null.
         */
        fun actionGlobalSinglevin(id: String? = null, listing: PreRegistration.SingleVinListing? = null):
                NavDirections = MainNavGraphDirections.actionGlobalSinglevin(id, listing)

        fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections =
                MainNavGraphDirections.actionGlobalSurveyPromptModal(survey)

        fun actionGlobalSvsEditBookingModal(booking: SvsBooking): NavDirections =
                MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking)

        fun actionGlobalSvsViewBookingFragment(id: String?): NavDirections =
                MainNavGraphDirections.actionGlobalSvsViewBookingFragment(id)

        fun actionGlobalUploadDocumentFragment(id: String?): NavDirections =
                MainNavGraphDirections.actionGlobalUploadDocumentFragment(id)

        /**
         * Uses the action id action_navigation_garage_to_garageVehicleDetails through the local
         * class above. actionGlobalGarageVehicleDetailsFragment takes the same vehicle but goes
         * through MainNavGraphDirections instead.
         */
        fun actionNavigationGarageToGarageVehicleDetails(vehicle: YourGarageVehicle): NavDirections
                = ActionNavigationGarageToGarageVehicleDetails(vehicle)

        fun actionNavigationHomePop(): NavDirections = MainNavGraphDirections.actionNavigationHomePop()
    }
}
