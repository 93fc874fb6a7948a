/*
 * Exposes the navigation graph's global actions for use from the agree-to-document modal. Each
 * function passes its arguments unchanged to the function of the same name on
 * MainNavGraphDirections and returns that NavDirections. No state is kept, so calls can happen in
 * any order, and the caller hands the result to a NavController to navigate.
 */
package com.mivatia.clutch.rewrite.ui.misc.agreetodocument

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
 * The private constructor leaves the companion object as the only way to use this class.
 */
class AgreeToDocumentModalDirections private constructor() {
    companion object {
        /**
         * The defaults of 0 and null are supplied here, so callers may leave out both arguments
         * and the graph function still receives these values.
         */
        fun actionGlobalLandingActivity(
            bottomSheetMode: Int = 0,
            extraData: RegistrationDataStore.ExtraRegistrationData? = null
        ): NavDirections {
            return MainNavGraphDirections.actionGlobalLandingActivity(bottomSheetMode, extraData)
        }

        fun actionNavigationHomePop(): NavDirections {
            return MainNavGraphDirections.actionNavigationHomePop()
        }

        /**
         * Both banner strings are optional and stay null unless given; they are passed on in the
         * same order.
         */
        fun actionGlobalGarageFragment(shouldShowCreatedBanner: String? = null, shouldShowBottomSheetMessage: String? = null): NavDirections {
            return MainNavGraphDirections.actionGlobalGarageFragment(shouldShowCreatedBanner, shouldShowBottomSheetMessage)
        }

        fun actionGlobalBookingsFragment(shouldShowCreatedBanner: String? = null, bookingBannerMessage: String? = null): NavDirections {
            return MainNavGraphDirections.actionGlobalBookingsFragment(shouldShowCreatedBanner, bookingBannerMessage)
        }

        fun actionGlobalOdr(odrUrl: String? = null): NavDirections {
            return MainNavGraphDirections.actionGlobalOdr(odrUrl)
        }

        /**
         * Unlike the optional String parameters elsewhere, bookingId has no default and must be
         * passed, though it may be null.
         */
        fun actionGlobalOdrViewBookingFragment(bookingId: String?): NavDirections {
            return MainNavGraphDirections.actionGlobalOdrViewBookingFragment(bookingId)
        }

        fun actionGlobalUploadDocumentFragment(bookingId: String?): NavDirections {
            return MainNavGraphDirections.actionGlobalUploadDocumentFragment(bookingId)
        }

        /**
         * Both single-VIN values default to null, so the action can be built with neither a plan
         * id nor a listing.
         */
        fun actionGlobalSinglevin(singleVinPlanId: String? = null, selectedListing: PreRegistration.SingleVinListing? = null): NavDirections {
            return MainNavGraphDirections.actionGlobalSinglevin(singleVinPlanId, selectedListing)
        }

        fun actionGlobalSvsViewBookingFragment(bookingId: String?): NavDirections {
            return MainNavGraphDirections.actionGlobalSvsViewBookingFragment(bookingId)
        }

        /**
         * Points back at this modal's own global action, so a new DocumentAgreement can be shown
         * from here.
         */
        fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement): NavDirections {
            return MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)
        }

        /**
         * All three arguments default to null, so any subset of them may be supplied.
         */
        fun actionGlobalBookingDetailModal(subscriptionId: String? = null, planId: String? = null, booking: MvsBooking? = null): NavDirections {
            return MainNavGraphDirections.actionGlobalBookingDetailModal(subscriptionId, planId, booking)
        }

        /**
         * From here on, every parameter is non-null with no default, so the caller must always
         * supply a real object; actionGlobalSingleVinProductDetailsFragment takes no parameters at
         * all.
         */
        fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections {
            return MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)
        }

        fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle): NavDirections {
            return MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)
        }

        fun actionGlobalMvsChooseAPlanFragment(extraRegistrationData: RegistrationDataStore.ExtraRegistrationData): NavDirections {
            return MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)
        }

        fun actionGlobalSingleVinProductDetailsFragment(): NavDirections {
            return MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()
        }

        fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections {
            return MainNavGraphDirections.actionGlobalSurveyPromptModal(survey)
        }

        fun actionGlobalSvsEditBookingModal(booking: SvsBooking): NavDirections {
            return MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking)
        }

        fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections {
            return MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)
        }
    }
}
