/*
 * Shows the final confirmation screen for a single-vehicle subscription booking, filling the
 * product name, vehicle label and image, booking window, delivery address and charge summary from
 * navigation arguments. When benefits are available, each change of benefit codes caches the
 * validated codes in the shared view model by product type, asks ClutchService for fresh estimated
 * charges, and refreshes both charge lists. The bottom button copies the booking with the codes
 * validated at tap time. A logged-out user is sent into registration carrying that booking, while
 * a logged-in user has it created and is returned home.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.confirm

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivatia.clutch.MainNavGraphDirections
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.EstimateCharges
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.clutch.rewrite.ui.main.MainActivity
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.clutch.util.extension.formatDateAtTime
import com.mivatia.clutch.util.extension.launchRegistration
import com.mivatia.clutch.util.extension.setTimeZoneToRooftop
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.data.model.LineItems
import com.mivatia.registration.ui.registration.reviewcharges.ReviewChargesHolder
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.registration.util.extensions.openLink
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.ui.base.GenericAdapter
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.multiLet
import com.mivatia.shared.util.suspendWithMinTime
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.loadRemoteImage
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.visible
import kotlinx.android.synthetic.main.bottom_view_button.view.bottomView_button
import kotlinx.android.synthetic.main.fragment_single_vin_confirm_booking.*

class SingleVinConfirmBookingFragment : BaseMainFragment(R.layout.fragment_single_vin_confirm_booking, R.layout.bottom_view_button) {
    override val logTag = "SingleVehicleConfirmation"
    private val args: SingleVinConfirmBookingFragmentArgs by navArgs()

    // Two adapters share one holder type: the summary list is always attached, while the
    // applied-discounts list is attached only when benefits are available.
    private val summaryOfChargesAdapter: GenericAdapter<ReviewChargesHolder, LineItems> by genericAdapter { ReviewChargesHolder(it) }
    private val appliedDiscountsAdapter: GenericAdapter<ReviewChargesHolder, LineItems> by genericAdapter { ReviewChargesHolder(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        singleVinConfirmBooking_rootConstraint.visible()

        singleVinConfirmBooking_product.setTextOrGone(strings[ProductType.SINGLE_VIN_SUBSCRIPTION.displayNameRes])

        singleVinConfirmBooking_bookingName.setTextOrGone(args.singleVinDisplayLabel)

        singleVinConfirmBooking_image.loadRemoteImage(args.singleVinDetails.images.firstOrNull()?.url)

        // These converted window bounds are used both for the displayed date text and, later, as
        // the window sent with every estimate request.
        val start = args.singleVinBookingRegistrationData.bookingWindowStart.setTimeZoneToRooftop()
        val end = args.singleVinBookingRegistrationData.bookingWindowEnd.setTimeZoneToRooftop()

        // The range is built by multiLet from start and end together and handed to
        // formatDateAtTime.
        singleVinConfirmBooking_dateTime.setTextOrGone(formatDateAtTime(multiLet(start, end) { s, e -> s..e }, context))

        val deliveryAddress = args.singleVinBookingRegistrationData.deliveryAddress

        // The name and the address views share this listener, so either tap opens a geo: query
        // built from the address text, not from the name.
        val beginAddressClickListener: (v: View) -> Unit = {
            context.openLink("geo:0,0?q=${deliveryAddress.address}")
        }

        singleVinConfirmBooking_addressButton.setTextOrGone(deliveryAddress.name)
        singleVinConfirmBooking_address.setTextOrGone(deliveryAddress.address)
        singleVinConfirmBooking_addressButton.onClick { beginAddressClickListener(this) }
        singleVinConfirmBooking_address.onClick { beginAddressClickListener(this) }

        singleVinConfirmBooking_summaryOfChargesTitle.setTextOrGone(args.chargesSummary.title)
        singleVinConfirmBooking_summaryOfCharges.layoutManager = LinearLayoutManager(context)
        singleVinConfirmBooking_summaryOfCharges.adapter = summaryOfChargesAdapter
        // A null line-item list shows as an empty summary rather than failing.
        val summaryOfLineItems = args.chargesSummary.lineItems ?: listOf()
        summaryOfChargesAdapter.setItems(summaryOfLineItems.toMutableList())

        if (args.hasAvailableBenefits) {
            singleVinConfirmBooking_benefitCodes.visible()
            singleVinConfirmBooking_appliedDiscounts.layoutManager = LinearLayoutManager(context)
            singleVinConfirmBooking_appliedDiscounts.adapter = appliedDiscountsAdapter

            // Prefills the code view with codes cached earlier for this product type, falling back
            // to none.
            val benefitCodes = viewModel.cachedBenefitCodes[ProductType.SINGLE_VIN_SUBSCRIPTION] ?: listOf()

            // The callback receives the validated codes, writes them back to the cache first, then
            // requests a new estimate built from the booking options and those codes.
            singleVinConfirmBooking_benefitCodes.setUp(ProductType.SINGLE_VIN_SUBSCRIPTION, benefitCodes) { validatedCodes ->
                viewModel.cachedBenefitCodes[ProductType.SINGLE_VIN_SUBSCRIPTION] = validatedCodes

                val bookingOptions = args.singleVinBookingRegistrationData.bookingOptions
                // This local list shadows the cached benefitCodes above and holds only the current
                // code strings.
                val benefitCodes = validatedCodes.map { it.currentCode }
                val listingId = args.singleVinBookingRegistrationData.listingId

                val estimatedCharges = EstimateCharges(bookingOptions, benefitCodes)

                // Only success is handled here, so a failed estimate leaves both lists showing
                // their previous contents.
                launch {
                    ClutchService.getProductPlanEstimatedCharges(
                        ProductType.SINGLE_VIN_SUBSCRIPTION,
                        listingId,
                        start,
                        end,
                        estimatedCharges
                    ).onSuccess {
                        val processedChargesSummary = it?.chargesSummary
                        // With no applied-discount item in the response, the list becomes empty,
                        // and the divider visibility below follows that emptiness.
                        val appliedDiscountsAndItsItems = processedChargesSummary?.appliedDiscountsLineItem?.getAppliedDiscountsAsLineItems() ?: listOf()
                        appliedDiscountsAdapter.setItems(appliedDiscountsAndItsItems.toMutableList())
                        // The summary is replaced by the server's recalculated line items. If the
                        // response or its summary is null, the summary list is cleared.
                        summaryOfChargesAdapter.setItems((processedChargesSummary?.lineItems ?: listOf()).toMutableList())

                        singleVinConfirmBooking_appliedDiscountsTitle.setTextOrGone(processedChargesSummary?.appliedDiscountsLineItem?.title)
                        singleVinConfirmBooking_belowAppliedDiscountsDivider.visible(appliedDiscountsAndItsItems.isNotEmpty())
                    }
                }
            }
        }

        // The label is chosen from login state once, when the view is created.
        fragmentBottomView?.bottomView_button.setTextOrGone(
            strings[if (ClientPreferences.isLoggedIn) R.string.svs_confirm_cta_logged_in else R.string.svs_confirm_cta_not_logged_in]
        )
        fragmentBottomView?.bottomView_button.onClick { b ->
            val benefitCodes = singleVinConfirmBooking_benefitCodes.validatedCodes.map { it.currentCode }
            // copy keeps every other booking field from the arguments and replaces only
            // benefitCodes.
            val finalBooking = args.singleVinBookingRegistrationData.copy(
                benefitCodes = benefitCodes
            )

            launch {
                if (!ClientPreferences.isLoggedIn) {
                    val extraRegistrationData = RegistrationDataStore.ExtraRegistrationData(
                        productType = ProductType.SINGLE_VIN_SUBSCRIPTION,
                        phoneNumber = ClientPreferences.userPhoneNumber ?: "",
                        activityToLaunchOnRegistrationSuccess = MainActivity::class.java,
                        singleVin = finalBooking,
                        preRegistrationId = args.preRegistrationId
                    )

                    // With still-valid phone verification, registration starts directly. Otherwise
                    // the landing activity opens at phone entry with the same registration data.
                    if (ClientPreferences.isPhoneVerificationValid()) {
                        launchRegistration(extraRegistrationData)
                    } else {
                        navController.navigateSafely(MainNavGraphDirections.actionGlobalLandingActivity(R.id.phoneEntryFragment, extraRegistrationData))
                    }
                } else {
                    // Disabling the button blocks repeat taps while createBooking is in flight. It
                    // is re-enabled only on failure, because success navigates away.
                    b.isEnabled = false

                    suspendWithMinTime { ClutchService.createBooking(finalBooking, ProductType.SINGLE_VIN_SUBSCRIPTION) }
                        .onSuccess {
                            navController.navigateSafely(MainNavGraphDirections.actionNavigationHomePop())
                            b.snackbar(R.string.scheduled_successfully)
                        }
                        .onFailureWithMessage {
                            b.isEnabled = true
                            // Falls back to a generic message when the failure carries none.
                            b.snackbar(it ?: strings[R.string.oops_something_went_wrong])
                        }
                }
            }
        }
    }
}
