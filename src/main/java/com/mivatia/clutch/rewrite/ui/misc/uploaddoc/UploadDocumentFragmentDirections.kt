/*
 * Exposes the graph-wide navigation actions for this screen by forwarding every call unchanged to
 * the matching MainNavGraphDirections function. The class cannot be instantiated, so only the
 * companion functions are used. Every wrapper passes all of its arguments explicitly, so the
 * defaults declared on these wrappers are the values that reach MainNavGraphDirections.
 */
package com.mivatia.clutch.rewrite.ui.misc.uploaddoc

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

/**
 * The private constructor leaves the class as a namespace for the companion functions.
 */
class UploadDocumentFragmentDirections private constructor() {
  companion object {
    fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement) =
        MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

    /**
     * All three arguments default to null, so a call with none of them forwards null for id,
     * source and booking.
     */
    fun actionGlobalBookingDetailModal(
      id: String? = null,
      source: String? = null,
      booking: MvsBooking? = null
    ) = MainNavGraphDirections.actionGlobalBookingDetailModal(id, source, booking)

    fun actionGlobalBookingsFragment(id: String? = null, source: String? = null) =
        MainNavGraphDirections.actionGlobalBookingsFragment(id, source)

    fun actionGlobalFirstBookingActivity(productType: ProductType) =
        MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

    fun actionGlobalGarageFragment(id: String? = null, source: String? = null) =
        MainNavGraphDirections.actionGlobalGarageFragment(id, source)

    fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle) =
        MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

    /**
     * With no arguments this forwards flags 0 and null data; for example,
     * actionGlobalLandingActivity(data = d) forwards (0, d).
     */
    fun actionGlobalLandingActivity(flags: Int = 0, data: ExtraRegistrationData? = null) =
        MainNavGraphDirections.actionGlobalLandingActivity(flags, data)

    fun actionGlobalMvsChooseAPlanFragment(extraRegistrationData: ExtraRegistrationData) =
        MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

    fun actionGlobalOdr(id: String? = null) = MainNavGraphDirections.actionGlobalOdr(id)

    /**
     * Unlike actionGlobalOdr, id here has no default, so callers must pass it, even if only as
     * null.
     */
    fun actionGlobalOdrViewBookingFragment(id: String?) =
        MainNavGraphDirections.actionGlobalOdrViewBookingFragment(id)

    fun actionGlobalRatePastBookings(pastBooking: PastBooking) =
        MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

    fun actionGlobalSingleVinProductDetailsFragment() =
        MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

    /**
     * Both id and listing default to null and are forwarded in that order.
     */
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
     * Takes no arguments; the returned action comes straight from MainNavGraphDirections.
     */
    fun actionNavigationHomePop() = MainNavGraphDirections.actionNavigationHomePop()
  }
}
