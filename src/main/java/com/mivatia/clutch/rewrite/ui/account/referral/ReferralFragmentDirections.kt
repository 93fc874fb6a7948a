/*
 * Supplies NavDirections for the navigation actions offered from the referral screen. Every global
 * action, and the home pop, delegates to MainNavGraphDirections with the same arguments, so its
 * action ID and argument Bundle come from there. The one local action, to the past-referrals
 * modal, is built here: a private data class holds the ReferralPackage and writes it into a Bundle
 * under the key referralPackage. Callers go through the companion functions, because the outer
 * class cannot be instantiated.
 */
package com.mivatia.clutch.rewrite.ui.account.referral

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.mivatia.clutch.MainNavGraphDirections
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.DocumentAgreement
import com.mivatia.clutch.rewrite.data.models.MvsBooking
import com.mivatia.clutch.rewrite.data.models.PastBooking
import com.mivatia.clutch.rewrite.data.models.PreRegistration.SingleVinListing
import com.mivatia.clutch.rewrite.data.models.ReferralPackage
import com.mivatia.clutch.rewrite.data.models.Survey
import com.mivatia.clutch.rewrite.data.models.SvsBooking
import com.mivatia.clutch.rewrite.data.models.YourGarageVehicle
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.RegistrationDataStore.ExtraRegistrationData
import java.io.Serializable

/**
 * The private constructor means no instance is ever created; the class only namespaces its
 * companion functions.
 */
class ReferralFragmentDirections private constructor() {
  /**
   * As a data class, two directions built from equal ReferralPackage values compare equal and
   * share a hashCode.
   */
  private data class ActionNavigationReferralToPastReferralsModal(
    val referralPackage: ReferralPackage
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_navigation_referral_to_pastReferralsModal

    override fun getArguments(): Bundle
      {
        val result = Bundle()
        // The type check runs each time getArguments is called, not at construction, so an
        // unsupported ReferralPackage only fails when the arguments are read. Parcelable is tried
        // first, so a type implementing both interfaces is stored as a Parcelable.
        if (Parcelable::class.java.isAssignableFrom(ReferralPackage::class.java)) {
          // The key must match the argument name that the past-referrals destination reads, or the
          // value will not be found there.
          result.putParcelable("referralPackage", this.referralPackage as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ReferralPackage::class.java)) {
          result.putSerializable("referralPackage", this.referralPackage as Serializable)
        } else {
          // This branch is reached only if ReferralPackage implements neither Parcelable nor
          // Serializable.
          throw UnsupportedOperationException(ReferralPackage::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement): NavDirections =
        MainNavGraphDirections.actionGlobalAgreeToDocumentModal(
        document = document
    )

    /**
     * The arguments are forwarded by position, and id and confirmationId are both String?. If the
     * delegate's parameter order changed, they would be swapped without a compile error.
     */
    fun actionGlobalBookingDetailModal(
      id: String? = null,
      confirmationId: String? = null,
      booking: MvsBooking? = null,
    ): NavDirections = MainNavGraphDirections.actionGlobalBookingDetailModal(
        id, confirmationId, booking)

    fun actionGlobalBookingsFragment(
      backText: String? = null,
      backRoute: String? = null,
    ): NavDirections = MainNavGraphDirections.actionGlobalBookingsFragment(
        backText, backRoute)

    fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections =
        MainNavGraphDirections.actionGlobalFirstBookingActivity(
        productType = productType)

    fun actionGlobalGarageFragment(
      backText: String? = null,
      backRoute: String? = null,
    ): NavDirections = MainNavGraphDirections.actionGlobalGarageFragment(
        backText, backRoute)

    fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle): NavDirections =
        MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(
        vehicle = vehicle)

    /**
     * When startScreen is omitted it is passed on as 0, and extraData as null.
     */
    fun actionGlobalLandingActivity(
      startScreen: Int = 0,
      extraData: ExtraRegistrationData? = null,
    ): NavDirections =
        MainNavGraphDirections.actionGlobalLandingActivity(startScreen, extraData)

    fun actionGlobalMvsChooseAPlanFragment(extraRegistrationData: ExtraRegistrationData): NavDirections =
        MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(
        extraRegistrationData = extraRegistrationData)

    fun actionGlobalOdr(initialServiceId: String? = null): NavDirections =
        MainNavGraphDirections.actionGlobalOdr(
        initialServiceId)

    /**
     * confirmationId is nullable but has no default, so every caller must pass it explicitly, even
     * when the value is null.
     */
    fun actionGlobalOdrViewBookingFragment(confirmationId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalOdrViewBookingFragment(
        confirmationId)

    fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections =
        MainNavGraphDirections.actionGlobalRatePastBookings(pastBooking =
        pastBooking)

    fun actionGlobalSingleVinProductDetailsFragment(): NavDirections =
        MainNavGraphDirections.actionGlobalSingleVinProductDetailsFragment()

    fun actionGlobalSinglevin(
      id: String? = null,
      listing: SingleVinListing? = null,
    ): NavDirections = MainNavGraphDirections.actionGlobalSinglevin(
        id, listing)

    fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections =
        MainNavGraphDirections.actionGlobalSurveyPromptModal(survey =
        survey)

    fun actionGlobalSvsEditBookingModal(booking: SvsBooking): NavDirections =
        MainNavGraphDirections.actionGlobalSvsEditBookingModal(booking = booking)

    fun actionGlobalSvsViewBookingFragment(confirmationId: String?): NavDirections =
        MainNavGraphDirections.actionGlobalSvsViewBookingFragment(
        confirmationId)

    fun actionGlobalUploadDocumentFragment(document: String?): NavDirections =
        MainNavGraphDirections.actionGlobalUploadDocumentFragment(document)

    fun actionNavigationHomePop(): NavDirections =
        MainNavGraphDirections.actionNavigationHomePop()

    /**
     * This is the only function whose NavDirections is built in this class rather than by
     * MainNavGraphDirections.
     */
    fun actionNavigationReferralToPastReferralsModal(referralPackage: ReferralPackage):
        NavDirections = ActionNavigationReferralToPastReferralsModal(referralPackage)
  }
}
