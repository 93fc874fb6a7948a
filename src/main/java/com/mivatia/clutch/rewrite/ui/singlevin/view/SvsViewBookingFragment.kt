/*
 * Shows a single-vehicle subscription booking, fetched by the id in the navigation arguments, and
 * its actions. onViewCreated sets the title and asks the main activity to refresh. onRefresh, the
 * RefreshableFragment hook, hides the content while the booking loads and then fills in the
 * header, schedule, address, charge lists and buttons. Those buttons open a calendar entry, a map,
 * an SMS, an edit modal, or a cancel confirmation that calls the cancel endpoint and navigates up
 * on success. The last loaded booking is kept in a public field.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.view

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.BookingStatus
import com.mivatia.clutch.rewrite.data.models.RemoteImage
import com.mivatia.clutch.rewrite.data.models.SvsBooking
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.clutch.rewrite.util.getOopsSomethingWentWrongPleaseTryAgain
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.clutch.util.extension.formatDateAtTime
import com.mivatia.clutch.util.extension.setTimeZoneToRooftop
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.model.LineItems
import com.mivatia.registration.ui.registration.reviewcharges.ReviewChargesHolder
import com.mivatia.registration.util.extensions.openLink
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.extensions.alert
import com.mivatia.shared.util.extensions.strings
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.postApply
import com.mivatia.shared.util.extensions.primaryButton
import com.mivatia.shared.util.extensions.secondaryButton
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.visible
import com.mivatia.shared.util.suspendWithMinTime
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_single_vin_confirm_booking.*

class SvsViewBookingFragment : BaseMainFragment(R.layout.fragment_single_vin_confirm_booking), BaseMainFragment.RefreshableFragment {

    override val logTag: String = ""

    // Null until onRefresh gets data; each successful load replaces it.
    var booking: SvsBooking? = null
    private val args by navArgs<SvsViewBookingFragmentArgs>()

    // Lazily built adapter that renders each charge-summary line item through a
    // ReviewChargesHolder row.
    private val summaryOfChargesAdapter by genericAdapter<ReviewChargesHolder, LineItems> {
        ReviewChargesHolder(it)
    }

    // A separate adapter with the same row type, so discounts and charges keep their own item
    // lists.
    private val appliedDiscountsAdapter by genericAdapter<ReviewChargesHolder, LineItems> {
        ReviewChargesHolder(it)
    }

    override suspend fun onRefresh() {
        // Returns early when the root view is absent, for example before the view exists or after
        // it is destroyed, because every synthetic view access below would otherwise fail.
        val context = singleVinConfirmBooking_rootConstraint?.context ?: return
        // Content stays hidden until the booking has been loaded
        singleVinConfirmBooking_rootConstraint.gone()
        // The fetch is wrapped in suspendWithMinTime. A failure shows the server message in a
        // snackbar, or the generic retry text when the message is null.
        val apiCall = suspendWithMinTime { ClutchService.getBooking<SvsBooking>(args.bookingId, ProductType.SINGLE_VIN_SUBSCRIPTION) }
            .onFailureWithMessage { singleVinConfirmBooking_rootConstraint.snackbar(it ?: getOopsSomethingWentWrongPleaseTryAgain(context)) }
        val data = apiCall?.data
        // With no data the root is made visible again so the screen does not stay hidden. The
        // booking field and the views keep whatever they held before.
        if (data == null) {
            singleVinConfirmBooking_rootConstraint.visible()
            return
        }
        booking = data
        // The shadowing name gives the click lambdas below a non-null snapshot of this load, so
        // they act on this booking even if the field later changes.
        booking?.let { booking ->
            singleVinConfirmBooking_addToCalendar.visible()
            singleVinConfirmBooking_addToCalendar.onClick { booking.addToCalendar(context) }
            singleVinConfirmBooking_product.setTextOrGone(strings[ProductType.SINGLE_VIN_SUBSCRIPTION.displayNameRes])
            singleVinConfirmBooking_bookingName.setTextOrGone(booking.bookingDescription)
            RemoteImage.applyRemoteImage(singleVinConfirmBooking_image, booking.image)
            // The start time is moved to the rooftop time zone before formatting, so the date
            // shown follows that zone rather than the device's.
            val time = booking.bookingStart.setTimeZoneToRooftop()
            val startLocation = booking.startLocation
            // Both address views share this listener, which opens a geo: URI searching for the
            // address text.
            val beginAddressClickListener = { _: View -> context.openLink("geo:0,0?q=" + startLocation?.address) }
            singleVinConfirmBooking_deliveryTitle.visible()
            singleVinConfirmBooking_dateTime.setTextOrGone(formatDateAtTime(time, context))
            singleVinConfirmBooking_addressButton.setTextOrGone(startLocation?.name)
            singleVinConfirmBooking_address.setTextOrGone(startLocation?.address)
            singleVinConfirmBooking_addressButton.onClick { beginAddressClickListener(this) }
            singleVinConfirmBooking_address.onClick { beginAddressClickListener(this) }
            // The divider is hidden exactly when there is no start location.
            singleVinConfirmBooking_divider.gone(startLocation == null)
            singleVinConfirmBooking_summaryOfChargesTitle.setTextOrGone(booking.chargesSummary?.title)
            // The divider shows only for a non-empty title, matching setTextOrGone hiding an empty
            // or null title.
            singleVinConfirmBooking_belowSummaryOfChargesDivider.visible(booking.chargesSummary?.title.isNotNullOrEmpty())
            singleVinConfirmBooking_summaryOfCharges.layoutManager = LinearLayoutManager(context)
            singleVinConfirmBooking_summaryOfCharges.adapter = summaryOfChargesAdapter
            // A null summary or null list becomes an empty list, which clears rows left from a
            // previous load.
            summaryOfChargesAdapter.setItems(booking.chargesSummary?.lineItems.orEmpty().toList())
            singleVinConfirmBooking_appliedDiscountsTitle.setTextOrGone(booking.chargesSummary?.appliedDiscountsLineItem?.title)
            singleVinConfirmBooking_belowAppliedDiscountsDivider.visible(booking.chargesSummary?.appliedDiscountsLineItem?.title.isNotNullOrEmpty())
            singleVinConfirmBooking_appliedDiscounts.layoutManager = LinearLayoutManager(context)
            singleVinConfirmBooking_appliedDiscounts.adapter = appliedDiscountsAdapter
            // Discounts are turned into line items so the same row holder can draw them.
            appliedDiscountsAdapter.setItems(booking.chargesSummary?.appliedDiscountsLineItem?.getAppliedDiscountsAsLineItems().orEmpty().toList())
            singleVinConfirmBooking_ifYouNeedToEditBookingText.visible()
            // The whole booking object is passed to the edit modal as its argument.
            singleVinConfirmBooking_ifYouNeedToEditBookingText.onClick { navController.navigateSafely(SvsViewBookingFragmentDirections.actionGlobalSvsEditBookingModal(booking)) }
            singleVinConfirmBooking_messageUsButton.visible()
            singleVinConfirmBooking_belowMessageUsDivider.visible()
            // Opens an SMS to the current rooftop's concierge phone.
            singleVinConfirmBooking_messageUsButton.onClick { context.openLink("sms:" + ClientPreferences.rooftop?.conciergePhone) }
            // Cancellation is offered for every status except Active.
            singleVinConfirmBooking_cancelBookingButton.visible(booking.bookingStatus != BookingStatus.Active)
            singleVinConfirmBooking_cancelBookingButton.onClick {
                context.alert {
                    setTitle(R.string.single_vin_are_you_sure)
                    setMessage(R.string.single_vin_cancel_message)
                    // The secondary button does nothing beyond closing the dialog.
                    secondaryButton(R.string.single_vin_no_cancel_button) {}
                    primaryButton(R.string.single_vin_yes_cancel_button) {
                        // Only confirming with the primary button calls the cancel endpoint, in a
                        // coroutine.
                        launch {
                            ClutchService.cancelBooking(booking.bookingId, ProductType.SINGLE_VIN_SUBSCRIPTION)
                                .onSuccess {
                                    singleVinConfirmBooking_cancelBookingButton.snackbar(R.string.single_vin_cancel_success)
                                    // After a successful cancel the user leaves this screen, so
                                    // the cancelled booking is not shown.
                                    navController.navigateUp()
                                }.onFailureWithMessage { singleVinConfirmBooking_cancelBookingButton.snackbar(it ?: getOopsSomethingWentWrongPleaseTryAgain(context)) }
                        }
                    }
                }
            }
            singleVinConfirmBooking_rootConstraint.visible()

            // The swipe-refresh spinner is stopped on a posted call, and only on this
            // successful-load path.
            mainActivity?.main_swipeToRefresh?.postApply {
                setRefreshing(false)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        singleVinConfirmBooking_title.text = strings[R.string.upcoming_booking]
        // Asks the main activity to refresh; the content stays hidden until a booking has loaded.
        mainActivity?.refreshData()
    }

}
