/*
 * Gives the choose-a-plan screen the same set of global navigation actions, and each function
 * hands its arguments unchanged, in the same order, to its counterpart in MainNavGraphDirections
 * and returns that result. Only the companion functions are meant to be called, since the
 * constructor is private. Because each wrapper passes every argument explicitly, the defaults
 * written here are the ones that take effect.
 */
package com.mivatia.clutch.rewrite.ui.mvs.chooseaplan

import com.mivatia.clutch.MainNavGraphDirections
import com.mivatia.clutch.rewrite.data.models.DocumentAgreement
import com.mivatia.clutch.rewrite.data.models.MvsBooking
import com.mivatia.clutch.rewrite.data.models.PastBooking
import com.mivatia.clutch.rewrite.data.models.PreRegistration.SingleVinListing
import com.mivatia.clutch.rewrite.data.models.Survey
import com.mivatia.clutch.rewrite.data.models.SvsBooking
import com.mivatia.clutch.rewrite.data.models.YourGarageVehicle
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.RegistrationDataStore.ExtraRegistrationData

class MvsChooseAPlanFragmentDirections private constructor() {
  companion object {
    fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement) =
        MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

    /**
     * id, source and booking may each be left out, and any that are omitted go through as null.
     */
    fun actionGlobalBookingDetailModal(
      id: String? = null,
      source: String? = null,
      booking: MvsBooking? = null
    ) = MainNavGraphDirections.actionGlobalBookingDetailModal(id, source, booking)

    /**
     * id and source both default to null; calling with only source = s forwards (null, s).
     */
    fun actionGlobalBookingsFragment(id: String? = null, source: String? = null) =
        MainNavGraphDirections.actionGlobalBookingsFragment(id, source)

    fun actionGlobalFirstBookingActivity(productType: ProductType) =
        MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

    fun actionGlobalGarageFragment(id: String? = null, source: String? = null) =
        MainNavGraphDirections.actionGlobalGarageFragment(id, source)

    fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle) =
        MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

    /**
     * flags defaults to 0 and data to null, so actionGlobalLandingActivity() forwards (0, null).
     */
    fun actionGlobalLandingActivity(flags: Int = 0, data: ExtraRegistrationData? = null) =
        MainNavGraphDirections.actionGlobalLandingActivity(flags, data)

    /**
     * extraRegistrationData is non-null here, matching the non-null argument that
     * MvsChooseAPlanFragmentArgs.fromBundle demands.
     */
    fun actionGlobalMvsChooseAPlanFragment(extraRegistrationData: ExtraRegistrationData) =
        MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

    /**
     * Of the two Odr actions, only this one gives id a default; actionGlobalOdrViewBookingFragment
     * below requires id to be passed, though null is allowed.
     */
    fun actionGlobalOdr(id: String? = null) = MainNavGraphDirections.actionGlobalOdr(id)

    fun actionGlobalOdrViewBookingFragment(id: String?) =
        MainNavGraphDirections.actionGlobalOdrViewBookingFragment(id)

    fun actionGlobalRatePastBookings(pastBooking: PastBooking) =
        MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

    fun actionGlobalSingleVinProductDetailsFragment() =
        MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

    fun actionGlobalSinglevin(id: String? = null, listing: SingleVinListing? = null) =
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
     * No arguments are taken or forwarded.
     */
    fun actionNavigationHomePop() = MainNavGraphDirections.actionNavigationHomePop()
  }
}
