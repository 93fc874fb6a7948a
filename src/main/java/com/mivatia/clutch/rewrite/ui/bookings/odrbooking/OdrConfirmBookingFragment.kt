/*
 * Shows the confirmation screen for an on-demand rental booking, built entirely from navigation
 * arguments: product name and image, start and end times shifted to the rooftop time zone,
 * tappable pickup and return locations that open a map search, and the charge line items. When the
 * arguments report available benefits, a benefit code view is wired so that each set of validated
 * codes caches itself and requests a new estimate that replaces the charge and discount lists. The
 * bottom button copies the currently validated codes into the booking data, then either creates
 * the booking for a logged-in user or passes the data on to registration or phone entry.
 */
package com.mivatia.clutch.rewrite.ui.bookings.odrbooking

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivatia.clutch.MainNavGraphDirections
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.EstimateCharges
import com.mivatia.clutch.rewrite.data.models.RemoteImage
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.clutch.rewrite.ui.main.MainActivity
import com.mivatia.clutch.rewrite.ui.misc.benefitcodes.BenefitCodesView
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.clutch.util.extension.formatDateAtTime
import com.mivatia.clutch.util.extension.launchRegistration
import com.mivatia.clutch.util.extension.setTimeZoneToRooftop
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.ui.registration.reviewcharges.ReviewChargesHolder
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.registration.util.extensions.openLink
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.visible
import com.mivatia.shared.util.suspendWithMinTime
import kotlinx.coroutines.delay

/**
 * Passes the screen layout and a bottom button layout to the base class; the button is later
 * looked up through fragmentBottomView.
 */
class OdrConfirmBookingFragment : BaseMainFragment(
    R.layout.fragment_odr_confirm_booking,
    R.layout.bottom_view_button
) {

    override val logTag = "ODRReviewBooking"
    private val args: OdrConfirmBookingFragmentArgs by navArgs()
    /**
     * Two adapters share one holder type: this one shows the charges summary, which is filled from
     * the arguments and refilled after each successful estimate, while the next one holds applied
     * discounts and is filled only by an estimate.
     */
    private val summaryOfChargesAdapter by genericAdapter { ReviewChargesHolder(it) }
    private val appliedDiscountsAdapter by genericAdapter { ReviewChargesHolder(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ConstraintLayout>(R.id.odrConfirmBooking_rootConstraint).visible()

        // May be null; the name and image calls below then receive null instead of values.
        val odrProductDetails = args.odrProductDetails

        requireView().findViewById<TextView>(R.id.odrConfirmBooking_product).setTextOrGone(strings[ProductType.RENTAL.displayNameRes])
        requireView().findViewById<TextView>(R.id.odrConfirmBooking_bookingName).setTextOrGone(odrProductDetails?.name)

        val image = requireView().findViewById<ImageView>(R.id.odrConfirmBooking_image)
        RemoteImage.applyRemoteImage(image, odrProductDetails?.image)

        // Both timestamps are converted once and reused for display and for the estimate request,
        // so the times shown and the period estimated come from the same values.
        val beginTS = args.odrBookingRegistrationData.bookingStart.setTimeZoneToRooftop()
        val endTS = args.odrBookingRegistrationData.bookingEnd.setTimeZoneToRooftop()

        val beginLocation = args.odrBookingRegistrationData.startLocation
        val endLocation = args.odrBookingRegistrationData.endLocation

        // Builds a geo URI with 0,0 coordinates and the address as the query, so the map app
        // searches by address; the View parameter is ignored so one lambda serves both the name
        // button and the address text.
        val navToBeginAddress = { _: View ->
            context.openLink("geo:0,0?q=" + beginLocation.address)
            Unit
        }
        requireView().findViewById<TextView>(R.id.odrConfirmBooking_beginDateTime).setTextOrGone(formatDateAtTime(beginTS, context))
        requireView().findViewById<Button>(R.id.odrConfirmBooking_beginAddressButton).apply {
            this.setTextOrGone(beginLocation.name)
            this.onClick { navToBeginAddress(this) }
        }

        requireView().findViewById<TextView>(R.id.odrConfirmBooking_beginAddress).apply {
            this.setTextOrGone(beginLocation.address)
            this.onClick { navToBeginAddress(this) }
        }

        // Same as the start location handler, but searches the end address.
        val navToEndAddress = { _: View ->
            context.openLink("geo:0,0?q=" + endLocation.address)
            Unit
        }
        requireView().findViewById<TextView>(R.id.odrConfirmBooking_endDateTime).setTextOrGone(formatDateAtTime(endTS, context))
        requireView().findViewById<Button>(R.id.odrConfirmBooking_endAddressButton).apply {
            this.setTextOrGone(endLocation.name)
            this.onClick { navToEndAddress(this) }
        }

        requireView().findViewById<TextView>(R.id.odrConfirmBooking_endAddress).apply {
            this.setTextOrGone(endLocation.address)
            this.onClick { navToEndAddress(this) }
        }

        requireView().findViewById<TextView>(R.id.odrConfirmBooking_summaryOfChargesTitle).setTextOrGone(args.chargesSummary.title)

        requireView().findViewById<RecyclerView>(R.id.odrConfirmBooking_summaryOfCharges).apply {
            layoutManager = LinearLayoutManager(this@OdrConfirmBookingFragment.context)
            adapter = summaryOfChargesAdapter
        }
        // A null line item list becomes empty; the result is copied into a mutable list for
        // setItems.
        summaryOfChargesAdapter.setItems(args.chargesSummary.lineItems.orEmpty().toMutableList())

        // Without available benefits, neither the discount list nor the benefit code view is set
        // up, so both keep whatever state the layout gives them.
        if (args.hasAvailableBenefits) {
            requireView().findViewById<RecyclerView>(R.id.odrConfirmBooking_appliedDiscounts).apply {
                layoutManager = LinearLayoutManager(this@OdrConfirmBookingFragment.context)
                adapter = appliedDiscountsAdapter
            }

            requireView().findViewById<BenefitCodesView>(R.id.odrConfirmBooking_benefitCodes).apply {
                visible()
                // Codes validated earlier for rentals are read from the view model cache, so they
                // are shown again when this screen is rebuilt.
                val availableCodes = viewModel.cachedBenefitCodes[ProductType.RENTAL].orEmpty()
                // Runs with the codes the view reports valid: it caches them under RENTAL,
                // launches a new estimate with them, and then calls visible() right after
                // launching, not after the estimate returns.
                setUp(ProductType.RENTAL, availableCodes) { validCodes ->
                    viewModel.cachedBenefitCodes[ProductType.RENTAL] = validCodes
                    launch {
                        // The estimate uses the same plan, period and booking options as the
                        // booking; only the benefit codes come from the callback.
                        val estimatedCharges = ClutchService.getProductPlanEstimatedCharges(
                            ProductType.RENTAL,
                            args.odrBookingRegistrationData.planId,
                            beginTS,
                            endTS,
                            EstimateCharges(
                                bookingOptions = args.odrBookingRegistrationData.bookingOptions,
                                benefitCodes = validCodes.map { it.currentCode }
                            )
                        )

                        // Only success updates the screen; on failure the previous lists and title
                        // stay as they were.
                        estimatedCharges.onSuccess {
                            // A null response, summary or discount line item each give an empty
                            // list here.
                            val discounts = it?.chargesSummary?.appliedDiscountsLineItem?.getAppliedDiscountsAsLineItems().orEmpty()
                            appliedDiscountsAdapter.setItems(discounts.toMutableList())
                            summaryOfChargesAdapter.setItems(it?.chargesSummary?.lineItems.orEmpty().toMutableList())

                            delay(100)
                            requireView().findViewById<TextView>(R.id.odrConfirmBooking_appliedDiscountsTitle)
                                .setTextOrGone(it?.chargesSummary?.appliedDiscountsLineItem?.title)
                            // The divider is shown only when at least one discount line exists,
                            // and the title above hides itself when it is null.
                            requireView().findViewById<View>(R.id.odrConfirmBooking_appliedDiscountsDivider)
                                .visible(discounts.isNotEmpty())
                        }
                    }
                    visible()
                }
            }
        }

        fragmentBottomView?.findViewById<Button>(R.id.bottomView_button)?.apply {
            // The label is chosen from login state when the view is created; the click handler
            // checks login state again at tap time.
            val res = when (ClientPreferences.isLoggedIn) {
                true -> R.string.odr_confirm_cta_logged_in
                false -> R.string.odr_confirm_cta_not_logged_in
            }
            setTextOrGone(strings[res])
            this.onClick { view ->
                view.apply {
                    // Disabled at once so repeated taps cannot send a second booking. It is
                    // enabled again when booking fails or once the logged-out flow is launched.
                    isEnabled = false

                    // Codes are read from the view at tap time, so they match what the view holds
                    // now even if no estimate has finished for them.
                    val validatedCodes = requireView().findViewById<BenefitCodesView>(R.id.odrConfirmBooking_benefitCodes).validatedCodes
                    // copy keeps every other booking field and replaces only the benefit codes.
                    val bookingRegistrationData = args.odrBookingRegistrationData.copy(
                        benefitCodes = validatedCodes.map { it.currentCode }
                    )

                    launch {
                        // When logged out, no booking is sent from here; the booking data travels
                        // inside the registration data instead.
                        if (ClientPreferences.isLoggedIn.not()) {
                            val registrationData = RegistrationDataStore.ExtraRegistrationData(
                                productType = ProductType.RENTAL,
                                phoneNumber = ClientPreferences.userPhoneNumber.orEmpty(),
                                activityToLaunchOnRegistrationSuccess = MainActivity::class.java,
                                odr = bookingRegistrationData,
                                preRegistrationId = args.preRegistrationId
                            )
                            when {
                                // With a phone verification that is still valid, registration
                                // starts directly; otherwise the landing activity opens at phone
                                // entry with the same registration data.
                                ClientPreferences.isPhoneVerificationValid() -> {
                                    launchRegistration(registrationData)
                                }

                                else -> {
                                    navController.navigateSafely(
                                        MainNavGraphDirections.actionGlobalLandingActivity(
                                            initialDestination = R.id.phoneEntryFragment,
                                            extraRegistrationData = registrationData
                                        )
                                    )
                                }
                            }
                            // Re-enabled right after either flow is launched, because this branch
                            // makes no network call that could be sent twice.
                            view.isEnabled = true
                        } else {
                            val bookResult = suspendWithMinTime {
                                ClutchService.createBooking(
                                    bookingRegistrationData,
                                    ProductType.RENTAL
                                )
                            }

                            // On success the app navigates home first, then shows the snackbar on
                            // the tapped view; the button stays disabled.
                            bookResult.onSuccess {
                                navController.navigateSafely(
                                    MainNavGraphDirections.actionNavigationHomePop()
                                )

                                view.snackbar(R.string.scheduled_successfully)
                            }.onFailureWithMessage {
                                // Only a failed booking re-enables the button, and a null message
                                // falls back to the generic error string.
                                view.isEnabled = true
                                view.snackbar(it ?: strings[R.string.oops_something_went_wrong])
                            }
                        }
                    }
                }
            }
        }
    }
}
