package com.mivatia.clutch.rewrite.ui.main

import android.content.Context
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import com.mivatia.clutch.MainNavGraphDirections
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.Card
import com.mivatia.clutch.rewrite.data.models.CarouselItem
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.util.getOopsSomethingWentWrong
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.clutch.util.extension.launchRegistration
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.registration.util.extensions.openLink
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.extensions.toast

suspend fun NavController.handleCardLink(context: Context, card: Card? = null, vararg views: View) =
  handleCardLink(context, card?.linkType, card?.linkId, null, *views)

/**
 * The carousel text becomes bodyText, which is used as the preselected vehicle id only when it is
 * a String.
 */
suspend fun NavController.handleCardLink(context: Context, carouselItem: CarouselItem? = null, vararg views: View) =
  handleCardLink(context, carouselItem?.linkType, carouselItem?.linkId, carouselItem?.text, *views)

suspend fun NavController.handleCardLink(context: Context, linkType: String?, linkId: String? = null, bodyText: Any? = null, vararg views: View): Unit? {
  Logger.track("TappedLink", "linkType" to linkType, "linkId" to linkId)

  Logger.debug("TappedLink", "Attempting to handle card link type: $linkType")

  when (linkType) {
    "registerSubscription" -> Logger.track("HomeTappedRegister", "linkType" to linkType)
    "registerSingleVehicleSubscription", "scheduleSingleVinBooking" -> Logger.track("HomeTappedRegister", "linkType" to linkType)
  }

  // A null result here means nothing to navigate to. Side effects such as opening a link may
  // already have run.
  val directions: NavDirections? = when (linkType) {

    "viewVehicle" -> MainNavGraphDirections.actionGlobalGarageFragment(linkType, linkId)
    "viewMultiVehicleSubscriptionBooking", "scheduleMultiVehicleSubscriptionBooking" -> MainNavGraphDirections.actionGlobalBookingDetailModal(linkType, linkId)
    "viewSingleVINSubscriptionBooking" -> MainNavGraphDirections.actionGlobalSvsViewBookingFragment(linkId)
    "viewRentalBooking" -> MainNavGraphDirections.actionGlobalOdrViewBookingFragment(linkId)
    "goToExternalSite" -> {
      context.openLink(linkId)
      null
    }
    "uploadDocument" -> MainNavGraphDirections.actionGlobalUploadDocumentFragment(bookingId = linkId)
    "scheduleSingleVinBooking", "registerSingleVehicleSubscription" -> MainNavGraphDirections.actionGlobalSinglevin()
    "scheduleOnDemandRental" -> MainNavGraphDirections.actionGlobalOdr()

    "registerSubscription" -> {
      if (ClientPreferences.isLoggedIn) {
        null
      } else {
        MainNavGraphDirections.actionGlobalMvsChooseAPlanFragment(RegistrationDataStore.ExtraRegistrationData(
            product = ProductType.SUBSCRIPTION,
            phoneNumber = ClientPreferences.userPhoneNumber.orEmpty(),
            source = MainActivity::class.java,
            preselectedVehicleId = bodyText as? String)
        )

      }
    }
    "registerSingleVehicleSubscriptionWithPreRegistration", "registerOnDemandRentalWithPreRegistration", "registerSecondaryInvitee" -> {
      // This returns from the whole function, so navigateSafely is skipped when the user is
      // already logged in.
      if (ClientPreferences.isLoggedIn) return null
      else {

        if (linkType == "registerSecondaryInvitee") {
          // Only invitee links refresh the stored pre-registration from the server, and only the
          // success branch writes it. Other pre-registration types rely on a value stored earlier.
          ClutchService.getPreRegistrations(linkId).onSuccess {
            ClientPreferences.preRegistration = it

            Logger.track("FoundPreregistration", "PreregistrationId" to it?.id)
          }
        }

        // With no stored pre-registration, show a generic error and stop without navigating.
        val preRegistration = ClientPreferences.preRegistration ?: run {
          context.toast(context.getOopsSomethingWentWrong())
          return null
        }

        val data = RegistrationDataStore.ExtraRegistrationData(
          product = preRegistration.product,
          phoneNumber = ClientPreferences.userPhoneNumber.orEmpty(),
          source = MainActivity::class.java,
          preRegistrationId = preRegistration.id,
          isSecondaryDriver = preRegistration.isSecondaryDriver
        )

        // Bypass or secondary-driver pre-registrations skip the product switch below and go
        // straight to registration.
        if (preRegistration.bypassMerchandising || preRegistration.isSecondaryDriver) {
          if (!ClientPreferences.isPhoneVerificationValid) {
            // if phone verification has expired redirect to the beginning of the entire reg process
            // which will only show the phone entry fragment
            MainNavGraphDirections.actionGlobalLandingActivity(R.id.phoneEntryFragment, data)
          } else {
            // if the phone number has not expired then launch straight into registration
            context.launchRegistration(data)
            null
          }
        } else when (preRegistration.product) {
          ProductType.RENTAL -> MainNavGraphDirections.actionGlobalOdr(preRegistration.id)

          ProductType.SINGLE_VIN_SUBSCRIPTION -> MainNavGraphDirections.actionGlobalSinglevin(preRegistration.id, preRegistration.singleVinListing)

          // A subscription pre-registration that does not bypass merchandising produces no
          // navigation.
          ProductType.SUBSCRIPTION -> null
        }
      }
    }

    else -> {
      // This also catches a null linkType: the error is logged and no navigation happens.
      Logger.error("HandleCardLink", NotImplementedError("Un-mapped card link type: $linkType"))
      null
    }
  }

  return navigateSafely(directions, *views)
}
