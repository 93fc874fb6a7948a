/*
 * When the button is clicked, asks for confirmation in a dialog. If the user confirms, it cancels
 * the modal's booking in GlobalScope on BKG. On success it shows a snackbar on the activity's root
 * view, refreshes booking-related data and force-dismisses the modal. On failure it shows the
 * returned message, or a generic fallback, in a snackbar anchored on the clicked button.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import android.view.View
import android.view.ViewGroup
import com.mivatia.clutch.R
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.util.BKG
import com.mivatia.shared.util.extensions.alert
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.primaryButton
import com.mivatia.shared.util.extensions.secondaryButton
import com.mivatia.shared.util.extensions.snackbar
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CancelFlipButtonAction(
    private val modal: BookingDetailModal
) : Function1<MaterialButton, Unit> {
    override fun invoke(button: MaterialButton) {
        modal.context.alert {
            setTitle(R.string.are_you_sure)
            setMessage(R.string.cancel_flip_message)
            // The negative choice has an empty handler, so picking it starts no cancellation.
            secondaryButton(R.string.cancel_flip_no_button) { }
            primaryButton(R.string.cancel_flip_button) {
                // The user wants to cancel the booking
                GlobalScope.launch(BKG) {
                    // The booking and product type are read from the modal when the user confirms,
                    // not when the dialog is built.
                    modal.bookingDetailViewModel.cancelBooking(
                        modal.bookingDetailViewModel.booking,
                        modal.productType
                    ).onSuccess {
                        // After showing the success message,
                        // force dismiss allowing state loss
                        val contentView: View? = modal.activity?.findViewById<View>(android.R.id.content)
                        // If the activity is gone or the content view is not a ViewGroup, the safe
                        // casts leave activityRootView null, and snackbar is still called on that
                        // nullable receiver.
                        val rootView = contentView as? ViewGroup
                        val activityRootView: View? = rootView?.getChildAt(0)
                        activityRootView.snackbar(R.string.cancel_flip_success)
                        // The refresh and the forced dismissal run only after the snackbar call,
                        // and in this order.
                        modal.viewModel.refreshBookingRelatedRemoteData()
                        modal.forceDismissAllowingStateLoss()
                    }.onFailureWithMessage { message ->
                        // Show a message with Snackbar
                        button.snackbar(
                            message ?: this@alert.context.strings[R.string.oops_something_went_wrong]
                        )
                    }
                }
            }
        }
    }
}
