/*
 * Builds NavDirections objects for navigating from the bookings screen. Every factory except one
 * simply forwards its arguments to the matching global action in MainNavGraphDirections. The
 * exception is actionNavigationBookingsToBookingDetailModal, which builds the private
 * ActionNavigationBookingsToBookingDetailModal class. That class pairs the bookings-to-detail
 * action ID with a Bundle holding its three arguments.
 */
package com.mivatia.clutch.rewrite.ui.bookings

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

/**
 * The private constructor means callers never create an instance; every entry point is a companion
 * function.
 */
class BookingsFragmentDirections private constructor() {
    companion object {
        fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement): NavDirections =
            MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

        /**
         * This takes the same arguments as actionNavigationBookingsToBookingDetailModal below but
         * uses the graph's global action rather than the bookings-specific one.
         */
        fun actionGlobalBookingDetailModal(linkType: String? = null, linkId: String? = null,
                booking: MvsBooking? = null): NavDirections =
            MainNavGraphDirections.actionGlobalBookingDetailModal(linkType, linkId, booking)

        fun actionGlobalBookingsFragment(linkType: String? = null, linkId: String? = null): NavDirections =
            MainNavGraphDirections.actionGlobalBookingsFragment(linkType, linkId)

        fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections =
            MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

        fun actionGlobalGarageFragment(linkType: String? = null, linkId: String? = null): NavDirections =
            MainNavGraphDirections.actionGlobalGarageFragment(linkType, linkId)

        fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle): NavDirections =
            MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

        fun actionGlobalLandingActivity(type: Int = 0,
                `data`: RegistrationDataStore.ExtraRegistrationData? = null): NavDirections =
            MainNavGraphDirections.actionGlobalLandingActivity(type, `data`)

        fun actionGlobalMvsChooseAPlanFragment(
                extraRegistrationData: RegistrationDataStore.ExtraRegistrationData): NavDirections =
            MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

        fun actionGlobalOdr(linkType: String? = null): NavDirections =
            MainNavGraphDirections.actionGlobalOdr(linkType)

        /**
         * Unlike actionGlobalOdr, linkType has no default here, so callers must pass it
         * explicitly, even when the value is null.
         */
        fun actionGlobalOdrViewBookingFragment(linkType: String?): NavDirections =
            MainNavGraphDirections.actionGlobalOdrViewBookingFragment(linkType)

        fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections =
            MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

        fun actionGlobalSingleVinProductDetailsFragment(): NavDirections =
            MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

        fun actionGlobalSinglevin(linkType: String? = null,
                listing: PreRegistration.SingleVinListing? = null): NavDirections =
            MainNavGraphDirections.actionGlobalSinglevin(linkType, listing)

        fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections =
            MainNavGraphDirections.actionGlobalSurveyPromptModal(survey)

        fun actionGlobalSvsEditBookingModal(booking: SvsBooking): NavDirections =
            MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking)

        fun actionGlobalSvsViewBookingFragment(linkType: String?): NavDirections =
            MainNavGraphDirections.actionGlobalSvsViewBookingFragment(linkType)

        fun actionGlobalUploadDocumentFragment(linkType: String?): NavDirections =
            MainNavGraphDirections.actionGlobalUploadDocumentFragment(linkType)

        /**
         * All three arguments default to null, so a bare call yields an action whose Bundle stores
         * null for both link keys.
         */
        fun actionNavigationBookingsToBookingDetailModal(linkType: String? = null, linkId: String? =
                null, booking: MvsBooking? = null): NavDirections =
                ActionNavigationBookingsToBookingDetailModal(linkType, linkId, booking)

        fun actionNavigationHomePop(): NavDirections = MainNavGraphDirections.actionNavigationHomePop()
    }

    /**
     * As a data class, two instances with equal linkType, linkId and booking compare equal and
     * share a hash code.
     */
    private data class ActionNavigationBookingsToBookingDetailModal(
        val linkType: String? = null,
        val linkId: String? = null,
        val booking: MvsBooking? = null
    ) : NavDirections {
        /**
         * The action ID is a fixed resource, independent of the argument values.
         */
        override fun getActionId(): Int = R.id.action_navigation_bookings_to_bookingDetailModal

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("linkType", this.linkType)
                result.putString("linkId", this.linkId)
                // The storage format is chosen at runtime by checking which interface the
                // MvsBooking class implements, with Parcelable checked first and Serializable
                // second. If it implements neither, the booking key is left out entirely, while
                // linkType and linkId are still written. A null booking is still stored under its
                // key whenever one of the two branches matches.
                if (Parcelable::class.java.isAssignableFrom(MvsBooking::class.java)) {
                    result.putParcelable("booking", this.booking as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(MvsBooking::class.java)) {
                    result.putSerializable("booking", this.booking as java.io.Serializable?)
                }
                return result
            }
    }
}
