/*
 * Navigation shortcuts for the survey screen. Each one passes its arguments unchanged to the
 * matching global action in MainNavGraphDirections and returns the NavDirections it builds.
 * Callers hand the result to a NavController. None of these actions targets a destination of its
 * own, so any change to the global graph actions must be mirrored in these signatures.
 */
package com.mivatia.clutch.rewrite.ui.misc.survey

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
 * The private constructor makes the class only a namespace for its companion functions.
 */
class SurveyFragmentDirections private constructor() {
  companion object {
    fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle):
        NavDirections = MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

    /**
     * arg1 is nullable but has no default, so every caller must pass it explicitly, even as null.
     * The same holds for the upload-document and ODR view-booking actions.
     */
    fun actionGlobalSvsViewBookingFragment(arg1: String?): NavDirections =
        MainNavGraphDirections.actionGlobalSvsViewBookingFragment(arg1)

    fun actionGlobalUploadDocumentFragment(arg1: String?): NavDirections =
        MainNavGraphDirections.actionGlobalUploadDocumentFragment(arg1)

    fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections =
        MainNavGraphDirections.actionGlobalSurveyPromptModal(survey)

    /**
     * All three parameters default to null, so callers can pass only the ones they have. The nulls
     * are forwarded as they are.
     */
    fun actionGlobalBookingDetailModal(
      arg1: String? = null,
      arg2: String? = null,
      data: MvsBooking? = null
    ): NavDirections = MainNavGraphDirections.actionGlobalBookingDetailModal(arg1, arg2, data)

    fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement):
        NavDirections = MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

    fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections =
        MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

    /**
     * Both arguments default to null. The garage action below has the same shape.
     */
    fun actionGlobalBookingsFragment(arg1: String? = null, arg2: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalBookingsFragment(arg1, arg2)

    fun actionNavigationHomePop(): NavDirections =
        MainNavGraphDirections.actionNavigationHomePop()

    fun actionGlobalSvsEditBookingModal(booking: SvsBooking): NavDirections =
        MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking)

    fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections =
        MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

    /**
     * which defaults to 0 and data defaults to null. Both pass through untouched, so the landing
     * screen receives 0 when the caller gives nothing.
     */
    fun actionGlobalLandingActivity(
      which: Int = 0,
      data: RegistrationDataStore.ExtraRegistrationData? = null
    ): NavDirections = MainNavGraphDirections.actionGlobalLandingActivity(which, data)

    /**
     * Both arguments are optional and default to null.
     */
    fun actionGlobalSinglevin(arg1: String? = null, listing: PreRegistration.SingleVinListing? = null):
        NavDirections = MainNavGraphDirections.actionGlobalSinglevin(arg1, listing)

    fun actionGlobalMvsChooseAPlanFragment(extraRegistrationData: RegistrationDataStore.ExtraRegistrationData): NavDirections =
        MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

    fun actionGlobalSingleVinProductDetailsFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

    fun actionGlobalOdr(arg1: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalOdr(arg1)

    fun actionGlobalGarageFragment(arg1: String? = null, arg2: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalGarageFragment(arg1, arg2)

    fun actionGlobalOdrViewBookingFragment(arg1: String?): NavDirections =
        MainNavGraphDirections.actionGlobalOdrViewBookingFragment(arg1)
  }
}
