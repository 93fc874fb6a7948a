/*
 * Shows one rental booking, loaded by the id in the navigation arguments, and lets the user open
 * its start and end addresses in a maps app, add it to a calendar, text the concierge or cancel
 * it. onRefresh hides the root layout and fetches the booking. It then fills each section from
 * that response, shows the layout again and stops the host activity's swipe-to-refresh spinner.
 * Two adapters, both using ReviewChargesHolder, list the charge line items and the applied
 * discounts. onViewCreated asks the host activity to refresh its data once the view exists.
 */
package com.mivatia.clutch.rewrite.ui.bookings.odrbooking

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.BookingStatus
import com.mivatia.clutch.rewrite.data.models.OdrBooking
import com.mivatia.clutch.rewrite.data.models.RemoteImage
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.clutch.rewrite.util.getOopsSomethingWentWrongPleaseTryAgain
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.clutch.util.extension.formatDateAtTime
import com.mivatia.clutch.util.extension.setTimeZoneToRooftop
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.ui.registration.reviewcharges.ReviewChargesHolder
import com.mivatia.registration.util.extensions.openLink
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.suspendWithMinTime
import com.mivatia.shared.util.extensions.alert
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.postApply
import com.mivatia.shared.util.extensions.primaryButton
import com.mivatia.shared.util.extensions.secondaryButton
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.visible
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_odr_confirm_booking.*

class OdrViewBookingFragment : BaseMainFragment(R.layout.fragment_odr_confirm_booking),
    BaseMainFragment.RefreshableFragment {

    // Holds the booking id that onRefresh passes to ClutchService.getBooking.
    private val args by navArgs<OdrViewBookingFragmentArgs>()

    // Lists the charge-summary line items; onRefresh replaces its items with setItems on each run.
    private val summaryOfChargesAdapter by genericAdapter {
        ReviewChargesHolder(
            it
        )
    }
    // Kept apart from the summary adapter so the discounts list can be filled and cleared on its
    // own.
    private val appliedDiscountsAdapter by genericAdapter {
        ReviewChargesHolder(
            it
        )
    }

    // Rebuilds the whole screen from a fresh fetch; every view it touches is set again on each
    // call.
    override suspend fun onRefresh() {
        // stop if the view is no longer available
        val rootLayout = odrConfirmBooking_rootConstraint ?: return
        // This context is captured by the address, message and error lambdas further down.
        val context = rootLayout.context ?: return

        // Hidden while loading so a half-filled screen is not shown. If the fetch fails, the
        // return below keeps it hidden.
        rootLayout.gone()

        val response = suspendWithMinTime {
            ClutchService.getBooking<OdrBooking>(args.bookingId, ProductType.RENTAL)
        }.onFailureWithMessage {
            odrConfirmBooking_rootConstraint.snackbar(
                it ?: getOopsSomethingWentWrongPleaseTryAgain(context)
            )
        }

        // A missing response or missing data ends the refresh before any view is filled.
        val booking = response?.data ?: return

        odrConfirmBooking_product.setTextOrGone(strings[ProductType.RENTAL.displayNameRes])
        odrConfirmBooking_bookingName.setTextOrGone(booking.bookingDescription)
        RemoteImage.applyRemoteImage(odrConfirmBooking_image, booking.image)

        // Both times go through setTimeZoneToRooftop before formatDateAtTime formats them.
        val beginDateTime = booking.bookingStart.setTimeZoneToRooftop()
        val endDateTime = booking.bookingEnd.setTimeZoneToRooftop()

        val beginLocation = booking.startLocation
        val endLocation = booking.endLocation

        // Shared by the name button and the address text, so tapping either one runs the same geo
        // query on the start address.
        val openBeginAddress: (View) -> Unit = {
            context.openLink("geo:0,0?q=${beginLocation?.address}")
        }

        odrConfirmBooking_beginTitle.visible()
        odrConfirmBooking_beginDateTime.setTextOrGone(formatDateAtTime(beginDateTime, context))
        odrConfirmBooking_beginAddressButton.setTextOrGone(beginLocation?.name)
        odrConfirmBooking_beginAddress.setTextOrGone(beginLocation?.address)
        odrConfirmBooking_beginAddressButton.onClick { openBeginAddress(this) }
        odrConfirmBooking_beginAddress.onClick { openBeginAddress(this) }
        // The divider goes only when there is no start location.
        odrConfirmBooking_beginDivider.gone(beginLocation == null)

        val openEndAddress: (View) -> Unit = {
            context.openLink("geo:0,0?q=${endLocation?.address}")
        }

        odrConfirmBooking_endTitle.visible()
        odrConfirmBooking_endDateTime.setTextOrGone(formatDateAtTime(endDateTime, context))
        odrConfirmBooking_endAddressButton.setTextOrGone(endLocation?.name)
        odrConfirmBooking_endAddress.setTextOrGone(endLocation?.address)
        odrConfirmBooking_endAddressButton.onClick { openEndAddress(this) }
        odrConfirmBooking_endAddress.onClick { openEndAddress(this) }
        odrConfirmBooking_endDivider.gone(endLocation == null)

        // summary of charges area
        odrConfirmBooking_summaryOfChargesTitle.setTextOrGone(booking.chargesSummary?.title)
        // This divider shows only when the summary has a non-empty title, so it follows the
        // title's visibility.
        odrConfirmBooking_belowSummaryOfChargesDivider.visible(booking.chargesSummary?.title.isNotNullOrEmpty())
        odrConfirmBooking_summaryOfCharges.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = summaryOfChargesAdapter
        }
        // A missing summary gives an empty list, which clears items left from an earlier refresh.
        summaryOfChargesAdapter.setItems(booking.chargesSummary?.lineItems.orEmpty().toList())

        // applied discounts area
        odrConfirmBooking_appliedDiscountsTitle.setTextOrGone(booking.chargesSummary?.appliedDiscountsLineItem?.title)
        odrConfirmBooking_appliedDiscountsDivider.visible(booking.chargesSummary?.appliedDiscountsLineItem?.title.isNotNullOrEmpty())
        odrConfirmBooking_appliedDiscounts.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = appliedDiscountsAdapter
        }
        // A missing discounts item also gives an empty list, so old discounts are cleared.
        appliedDiscountsAdapter.setItems(booking.chargesSummary?.appliedDiscountsLineItem?.getAppliedDiscountsAsLineItems().orEmpty().toList())

        // addToCalendar receives the clicked view's context.
        odrConfirmBooking_addToCalendar.visible()
        odrConfirmBooking_addToCalendar.onClick {
            booking.addToCalendar(it.context)
        }

        // Benefit codes stay hidden on this screen.
        odrConfirmBooking_benefitCodes.gone()

        odrConfirmBooking_ifYouNeedToEditBookingText.visible()
        odrConfirmBooking_belowMessageUsDivider.visible()
        odrConfirmBooking_messageUsButton.visible()
        odrConfirmBooking_messageUsButton.onClick {
            // Opens an SMS to the concierge phone of the rooftop stored in ClientPreferences.
            context.openLink("sms:${ClientPreferences.rooftop?.conciergePhone}")
        }

        // Cancellation is offered only when the booking is not Active; for Active bookings this
        // code leaves the button's visibility unchanged.
        if (booking.bookingStatus != BookingStatus.Active) {
            odrConfirmBooking_cancelBookingButton.visible()
            odrConfirmBooking_cancelBookingButton.onClick { button ->
                button.context.alert {
                    setTitle(R.string.are_you_sure)
                    setMessage(R.string.cancel_odr_message)

                    // The decline button has an empty action, so it only dismisses the dialog.
                    secondaryButton(R.string.cancel_odr_no_button) { }

                    // After confirmation the cancel request runs in a coroutine. On success a
                    // snackbar shows and the fragment navigates up; on failure the server message
                    // or the generic text is shown.
                    primaryButton(R.string.cancel_odr_button) {
                        launch {
                            ClutchService.cancelBooking(booking.bookingId, ProductType.RENTAL).onSuccess {
                                button.snackbar(R.string.cancel_success)
                                navController.navigateUp()
                            }.onFailureWithMessage {
                                button.snackbar(
                                    it ?: getOopsSomethingWentWrongPleaseTryAgain(button.context)
                                )
                            }
                        }
                    }
                }
            }
        }

        // Shown only after every section has been filled.
        odrConfirmBooking_rootConstraint.visible()

        mainActivity?.main_swipeToRefresh?.apply {
            // postApply applies isRefreshing = false through the layout's post mechanism rather
            // than setting it immediately.
            postApply { isRefreshing = false }
        }
    }

    override val logTag: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Asks the host activity to refresh its data as soon as the view is created.
        mainActivity?.refreshData()
    }

}
