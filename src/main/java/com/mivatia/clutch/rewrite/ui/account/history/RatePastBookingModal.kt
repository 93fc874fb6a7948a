package com.mivatia.clutch.rewrite.ui.account.history

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.navArgs
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.BookingRating
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.ui.BaseClientBottomSheetDialog
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.orElse
import com.mivatia.shared.util.extensions.orNull
import com.mivatia.shared.util.extensions.text
import com.mivatia.shared.util.extensions.loadRemoteImage
import com.mivatia.shared.util.extensions.setText
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.visible
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.IO
import kotlinx.android.synthetic.main.fragment_rate_past_booking.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Bottom sheet for rating a past booking; its three star bars and notes field are read back into a
 * BookingRating for both the unsaved-changes check and the submit request.
 */
class RatePastBookingModal : BaseClientBottomSheetDialog(R.layout.fragment_rate_past_booking) {
    override val logTag = "RateVehicle"

    override var darkStatusBarIcons = true
    override val dialogFullHeight = false
    
    private val args: RatePastBookingModalArgs by navArgs()

    /**
     * Recomputed from the widgets on every read; star values are truncated to Int and zero becomes
     * null (2.0f gives 2, 0f gives null), while copy keeps the existing rating's other fields.
     */
    private val newBookingRating get() = (args.pastBooking.bookingRating ?: BookingRating()).copy(
            fitRating = ratePastBooking_fitRating.rating.toInt().takeIf { it > 0 },
            likabilityRating = ratePastBooking_likabilityRating.rating.toInt().takeIf { it > 0 },
            serviceRating = ratePastBooking_serviceRating.rating.toInt().takeIf { it > 0 },
            comments = ratePastBooking_notes.text.orNull())

    /**
     * Only fitRating is required, so likability and service may stay null on submit.
     */
    private fun isAbleToBeSubmitted(rating: BookingRating) = listOf(rating.fitRating).all { it != null }

    /**
     * Dismisses at once when the widgets match the stored rating or everything is still empty
     * (equal to a default BookingRating); otherwise the result of the confirmation dialog decides.
     */
    override suspend fun checkShouldDismiss() =
            if (args.pastBooking.bookingRating != newBookingRating && newBookingRating != BookingRating()) showAreYouSureLooseChangesDialog()
            else true

    override fun onResume() {
        super.onResume()
        // Sends the booking id with every resume, not only the first.
        track("FlipId" to args.pastBooking.bookingId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val vehicleImageUrl = args.pastBooking.vehicleImageUrl
        // With a URL the remote image gets the ground background; otherwise a placeholder drawable
        // is shown.
        if (vehicleImageUrl.isNotNullOrEmpty()) {
            ratePastBooking_vehicleImage.loadRemoteImage(vehicleImageUrl)
            ratePastBooking_vehicleImage.setBackgroundResource(R.drawable.vehicle_ground)
        } else
            ratePastBooking_vehicleImage.setImageResource(R.drawable.empty_plan)

        ratePastBooking_vehicleDescription.setText(args.pastBooking.vehicleDescription)
        ratePastBooking_dates.setTextOrGone(args.pastBooking.getDateRangeAsString(view.context))
        ratePastBooking_templateName.setTextOrGone(args.pastBooking.bookingTemplateName)
        // The fit label embeds the vehicle description through a formatted string resource.
        ratePastBooking_fitRatingLabel.setText(formattedStrings[R.string.rate_flip_fit_past](args.pastBooking.vehicleDescription))

        // Pre-fills from an existing rating; null ratings show as 0 stars, which newBookingRating
        // turns back into null, so an untouched form matches the stored values.
        args.pastBooking.bookingRating?.run {
            ratePastBooking_fitRating.rating = fitRating.orElse(0).toFloat()
            ratePastBooking_likabilityRating.rating = likabilityRating.orElse(0).toFloat()
            ratePastBooking_serviceRating.rating = serviceRating.orElse(0).toFloat()
            ratePastBooking_notes.setText(comments)
        }

        title = strings[R.string.title_rate_booking]
        bottomButtonWrapper.visible()
        bottomButton?.text = strings[R.string.submit_rating]
        // The button is captured as btn because inside the coroutine lambda this refers to the
        // coroutine scope.
        bottomButton.onClick { val btn = this
            if (isAbleToBeSubmitted(newBookingRating)) {
                GlobalScope.launch(IO) {
                    // Activity stays on after success, since the sheet is dismissed; only the
                    // failure path turns it off so the user can retry.
                    bottomButtonActivity = true
                    ClutchService.submitRating(args.pastBooking.bookingId, newBookingRating)
                            .onSuccess { forceDismissAllowingStateLoss() }
                            .onFailureWithMessage {
                                // Falls back to a generic message when the failure carries none.
                                btn.snackbar(it.orElse(strings[R.string.oops_something_went_wrong_please_try_again_later]))
                                bottomButtonActivity = false
                            }
                }
            }
            else btn.snackbar(R.string.please_rate_all_items)
        }
    }
}
