/*
 * Renders one booking as a card by filling a ClutchCardView with a product label, a status label,
 * the description, a date line and a location line, and by sending the call-to-action tap to a
 * screen. The constructor inflates the extra booking layout once, and bind relies on it to find
 * the location view each time the holder is reused. The date line depends on the product type:
 * rentals show a date range, and other products show a start date with a time range. A tap opens
 * one of two booking screens based on the link type, or else goes to the general card link
 * handler.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import android.content.Context
import android.widget.TextView

import androidx.navigation.NavController

import com.mivatia.clutch.MainNavGraphDirections
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.BookingStatus
import com.mivatia.clutch.rewrite.data.models.MvsBooking
import com.mivatia.clutch.rewrite.ui.customview.ClutchCardView
import com.mivatia.clutch.rewrite.ui.main.handleCardLink
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.toProductType
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.util.colorPrimary
import com.mivatia.shared.util.deemphasizedColor
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.format
import com.mivatia.shared.util.extensions.toDateFormat
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.orElse
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.clutch.util.extension.setTimeZoneToRooftop

import org.joda.time.format.DateTimeFormat

class BookingCardHolder(context: Context, val navController: NavController) :
        BaseViewHolder<MvsBooking>(ClutchCardView(context)) {

    /**
     * Both formatters are lazy, so a holder builds them only when it first formats a date.
     */
    private val dateFormatter by lazy {
        "EMMMd".toDateFormat()
    }

    private val timeFormatter by lazy {
        DateTimeFormat.shortTime()
    }

    private val cardView
        get() = itemView as ClutchCardView

    init {
        cardView.apply {
            setCardBackgroundColor(context.deemphasizedColor)

            // This inflate must run before bind, because bind looks up bookingCard_locationName in
            // this layout.
            inflateCustomView(R.layout.card_extra_content_booking)
            setTextColors(true,
                    findViewById(R.id.bookingCard_locationName))
        }
    }

    private fun generateFormattedDateString(booking: MvsBooking): String {
        // Start and end are converted to the rooftop time zone only on first use; rentals never
        // read the time strings.
        val startTime = lazy { booking.bookingWindowStartMs.setTimeZoneToRooftop() }
        val endTime = lazy { booking.bookingWindowEndMs.setTimeZoneToRooftop() }

        val startDate: String by lazy {
            startTime.value.format(dateFormatter, false) ?: ""
        }
        val startTimeString: String by lazy {
            startTime.value.format(timeFormatter) ?: ""
        }
        val endDate: String by lazy {
            endTime.value.format(dateFormatter) ?: ""
        }
        val endTimeString: String by lazy {
            endTime.value.format(timeFormatter) ?: ""
        }

        // product takes priority, and linkType is mapped only when product is null. For example, a
        // null product with a linkType that maps to RENTAL gives "startDate - endDate".
        return when (booking.product ?: booking.linkType.toProductType()) {
            ProductType.RENTAL -> {
                "$startDate - $endDate"
            }
            else -> {
                "$startDate, $startTimeString - $endTimeString"
            }
        }
    }

    override fun bind(data: MvsBooking) {
        cardView.apply {

            // Requested keeps the muted color used in init, and any other status, including null,
            // uses the primary color. Setting it on every bind stops a reused holder from keeping
            // the previous booking's color.
            setCardBackgroundColor(when (data.bookingStatus) {
                BookingStatus.Requested -> context.deemphasizedColor
                else -> context.colorPrimary
            })

            val linkType = data.linkType
            // The label always comes from linkType, even when booking.product is set and drives
            // the date format.
            label = context.strings.get(linkType.toProductType().displayNameRes)
            labelRight = data.bookingStatus?.label?.let {
                context.strings.get(it)
            }
            title = data.bookingDescription
            text = generateFormattedDateString(data)
            callToActionDividerIsVisible = data.callToAction.isNotNullOrEmpty()
            callToActionText = data.callToAction
            // The label lets a matched branch return early, so handleCardLink below runs only for
            // other link types or a null linkType.
            callToAction = callToAction@{
                linkType?.run {
                    when (this) {
                        "viewMultiVehicleSubscriptionBooking" -> {
                            navController.navigateSafely(MainNavGraphDirections.actionGlobalBookingDetailModal(
                                linkType = this,
                                linkId = data.bookingTemplate?.id,
                                booking = data
                            ))
                            return@callToAction
                        }
                        "viewSingleVINSubscriptionBooking" -> {
                            navController.navigateSafely(MainNavGraphDirections.actionGlobalSvsViewBookingFragment(data.bookingId))
                            return@callToAction
                        }
                        else -> Unit
                    }
                }
                navController.handleCardLink(context, data.linkType, data.linkId)
            }

            // When driverAddress is null, null is passed; otherwise the name is used, and the
            // address is used when name is null.
            findViewById<TextView>(R.id.bookingCard_locationName).setTextOrGone(data.driverAddress?.run {
                name?.orElse(address) ?: address
            })
        }
    }

}
