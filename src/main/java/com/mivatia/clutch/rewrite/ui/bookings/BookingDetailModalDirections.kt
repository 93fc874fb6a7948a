/*
 * Builds the navigation actions that can be taken from the booking detail modal. One action is
 * defined here: it pairs a booking template with a product type under the edit-template action id
 * and packs both into a Bundle only when the arguments are read. Every other factory forwards its
 * arguments unchanged to the matching global action in MainNavGraphDirections. The constructor is
 * private, so callers get actions only through the companion's factories.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.mivatia.clutch.MainNavGraphDirections
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.BookingTemplate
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

class BookingDetailModalDirections private constructor() {
  /**
   * Holds both arguments until navigation asks for them; as a data class, two instances with equal
   * template and product type are equal.
   */
  private data class ActionBookingDetailModalToEditBookingTemplateActivity(
    public val bookingTemplate: BookingTemplate,
    public val productType: ProductType,
  ) : NavDirections {
    /**
     * Navigation matches this resource id against an action declared on the booking detail modal
     * destination.
     */
    public override fun getActionId(): Int =
        R.id.action_bookingDetailModal_to_editBookingTemplateActivity

    /**
     * Builds a new Bundle on each call. The type test is made on the declared class, not on the
     * runtime instance, and Parcelable is tried before Serializable. A class that is neither
     * throws UnsupportedOperationException here, so the failure shows up when the arguments are
     * read rather than when the action is created.
     */
    public override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(BookingTemplate::class.java)) {
          result.putParcelable("bookingTemplate", this.bookingTemplate as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(BookingTemplate::class.java)) {
          result.putSerializable("bookingTemplate", this.bookingTemplate as Serializable)
        } else {
          throw UnsupportedOperationException(BookingTemplate::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Same rule for productType under its own key; a Java or Kotlin enum would pass the
        // Serializable check, because enums implement Serializable.
        if (Parcelable::class.java.isAssignableFrom(ProductType::class.java)) {
          result.putParcelable("productType", this.productType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ProductType::class.java)) {
          result.putSerializable("productType", this.productType as Serializable)
        } else {
          throw UnsupportedOperationException(ProductType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // When no exception was thrown, both keys are always present in the returned Bundle.
        return result
      }
  }

  /**
   * Each factory returns a NavDirections value, so callers need not know which graph defines the
   * action.
   */
  public companion object {
    public fun actionBookingDetailModalToEditBookingTemplateActivity(bookingTemplate:
        BookingTemplate, productType: ProductType): NavDirections =
        ActionBookingDetailModalToEditBookingTemplateActivity(bookingTemplate, productType)

    /**
     * This and every factory below it only forward to MainNavGraphDirections, so the action ids
     * and argument keys they use come from that class.
     */
    public fun actionNavigationHomePop(): NavDirections =
        MainNavGraphDirections.actionNavigationHomePop()

    public fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections =
        MainNavGraphDirections.actionGlobalSurveyPromptModal(survey)

    public fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections =
        MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking)

    public fun actionGlobalSvsViewBookingFragment(id: String?): NavDirections =
        MainNavGraphDirections.actionGlobalSvsViewBookingFragment(id)

    public fun actionGlobalMvsChooseAPlanFragment(extraRegistrationData:
        RegistrationDataStore.ExtraRegistrationData): NavDirections =
        MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(extraRegistrationData)

    public fun actionGlobalOdrViewBookingFragment(id: String?): NavDirections =
        MainNavGraphDirections.actionGlobalOdrViewBookingFragment(id)

    public fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement): NavDirections =
        MainNavGraphDirections.actionGlobalAgreeToDocumentModal(document)

    public fun actionGlobalSingleVinProductDetailsFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

    public fun actionGlobalSvsEditBookingModal(booking: SvsBooking): NavDirections =
        MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking)

    public fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections =
        MainNavGraphDirections.actionGlobalFirstBookingActivity(productType)

    /**
     * All three arguments default to null, so a caller may pass any subset of them by name.
     */
    public fun actionGlobalBookingDetailModal(
      id: String? = null,
      type: String? = null,
      booking: MvsBooking? = null,
    ): NavDirections = MainNavGraphDirections.actionGlobalBookingDetailModal(id, type, booking)

    public fun actionGlobalSinglevin(id: String? = null, listing: PreRegistration.SingleVinListing? = null):
        NavDirections = MainNavGraphDirections.actionGlobalSinglevin(id, listing)

    /**
     * The defaults of 0 and null are passed through as they are; this factory adds no meaning to
     * them.
     */
    public fun actionGlobalLandingActivity(clickType: Int = 0, data: RegistrationDataStore.ExtraRegistrationData? = null):
        NavDirections = MainNavGraphDirections.actionGlobalLandingActivity(clickType, data)

    public fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle): NavDirections =
        MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(vehicle)

    public fun actionGlobalBookingsFragment(id: String? = null, type: String? = null): NavDirections
        = MainNavGraphDirections.actionGlobalBookingsFragment(id, type)

    public fun actionGlobalUploadDocumentFragment(id: String?): NavDirections =
        MainNavGraphDirections.actionGlobalUploadDocumentFragment(id)

    public fun actionGlobalOdr(id: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalOdr(id)

    /**
     * Like the bookings factory, id and type are optional and default to null.
     */
    public fun actionGlobalGarageFragment(id: String? = null, type: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalGarageFragment(id, type)
  }
}
