/*
 * Exposes the navigation graph's global actions as NavDirections factories for the garage vehicle
 * details screen. Each function forwards its arguments unchanged to the function of the same name
 * on MainNavGraphDirections. The class cannot be instantiated, so callers use the companion
 * functions and hand the returned NavDirections to a NavController. Defaults declared here are
 * applied before forwarding, so a caller that omits an argument sends null, or 0 for body.
 */
package com.mivatia.clutch.rewrite.ui.garage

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
 * The private constructor keeps this a namespace only; the companion functions are the sole way to
 * use it.
 */
public class GarageVehicleDetailsFragmentDirections private constructor() {
  public companion object {
    public fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections =
        MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

    public fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections =
        MainNavGraphDirections.actionGlobalSurveyPromptModal(survey)

    public fun actionGlobalSvsEditBookingModal(booking: SvsBooking): NavDirections =
        MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking)

    public fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement): NavDirections =
        MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

    /**
     * vin is nullable but has no default, so every caller must pass it explicitly, even when
     * passing null.
     */
    public fun actionGlobalSvsViewBookingFragment(vin: String?): NavDirections =
        MainNavGraphDirections.actionGlobalSvsViewBookingFragment(vin)

    /**
     * All three arguments are optional and independent, so a caller may pass any combination,
     * including none, and the nulls are forwarded as they are.
     */
    public fun actionGlobalBookingDetailModal(
      url: String? = null,
      rookieCardVin: String? = null,
      booking: MvsBooking? = null,
    ): NavDirections = MainNavGraphDirections.actionGlobalBookingDetailModal(url, rookieCardVin, booking)

    /**
     * message and category both default to null and are forwarded in that order.
     */
    public fun actionGlobalBookingsFragment(message: String? = null, category: String? = null,
        ): NavDirections = MainNavGraphDirections.actionGlobalBookingsFragment(message, category)

    public fun actionGlobalMvsChooseAPlanFragment(extraRegistrationData: RegistrationDataStore.ExtraRegistrationData): NavDirections =
        MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

    public fun actionGlobalOdr(city: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalOdr(city)

    public fun actionGlobalOdrViewBookingFragment(vin: String?): NavDirections =
        MainNavGraphDirections.actionGlobalOdrViewBookingFragment(vin)

    public fun actionGlobalGarageFragment(message: String? = null, category: String? = null,
        ): NavDirections = MainNavGraphDirections.actionGlobalGarageFragment(message, category)

    /**
     * The whole vehicle object becomes the destination's argument; the garage view holder builds
     * the same directions through MainNavGraphDirections directly instead of through this class.
     */
    public fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle): NavDirections
        = MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

    /**
     * This action takes no arguments, so the destination receives nothing from here.
     */
    public fun actionGlobalSingleVinProductDetailsFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

    public fun actionGlobalUploadDocumentFragment(vin: String?): NavDirections =
        MainNavGraphDirections.actionGlobalUploadDocumentFragment(vin)

    /**
     * productType is required and has no default, unlike most arguments in this class.
     */
    public fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections =
        MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

    /**
     * When omitted, body falls back to 0 and prefill to null before both are forwarded.
     */
    public fun actionGlobalLandingActivity(
      body: Int = 0,
      prefill: RegistrationDataStore.ExtraRegistrationData? = null,
    ): NavDirections = MainNavGraphDirections.actionGlobalLandingActivity(body, prefill)

    public fun actionGlobalSinglevin(vin: String? = null, listing: PreRegistration.SingleVinListing? = null,
        ): NavDirections = MainNavGraphDirections.actionGlobalSinglevin(vin, listing)

    /**
     * This action takes no arguments; only the directions object is returned.
     */
    public fun actionNavigationHomePop(): NavDirections = MainNavGraphDirections.actionNavigationHomePop()
  }
}
