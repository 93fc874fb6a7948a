/*
 * Runs when the booking's save button is pressed: it logs a tracking event, validates the required
 * location, day and time fields, then checks the simple rules on the BKG dispatcher. If the save
 * may go on, it shows a confirmation alert whose message is the day, then the time and location.
 * Confirming creates or updates the booking in the background and routes the result to the success
 * or failure handler. Every step reads the modal's view and its bookingDetailViewModel, so the
 * modal's view must still exist when each step runs.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.ui.bookings.util.showSimpleRulesIfNotAccepted
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.util.BKG
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.UI
import com.mivatia.shared.util.extensions.alert
import com.mivatia.shared.util.extensions.allTrue
import com.mivatia.shared.util.extensions.cancelButton
import com.mivatia.shared.util.extensions.checkRequiredField
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.text
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.primaryButton
import com.mivatia.shared.util.rangeTo
import com.mivatia.shared.util.extensions.setUpRequiredField
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Save button for the booking
 */
class SaveButtonHandler(private val modal: BookingDetailModal) : (MaterialButton) -> Unit {

    override fun invoke(button: MaterialButton) {

        // For a new booking the FlipId entry is null and listOfNotNull drops it. Other entries
        // stay even when their value is null, since a Pair is never null: an existing booking with
        // a null oldBooking still logs "FlipId" with a null value.
        val metricList = listOfNotNull(
            "SchedulingGuid" to modal.bookingDetailViewModel.schedulingGuid,
            "RecipeId" to modal.bookingDetailViewModel.booking.bookingTemplate?.id,
            if (!modal.isNewBooking) "FlipId" to modal.oldBooking?.bookingId else null,
            "HasNotes" to modal.requireView().findViewById<TextInputLayout>(R.id.bookingDetail_notes)
                .text.isNotNullOrEmpty().toString()
        )
        // The pairs are spread into the vararg, so the event receives three or four key/value
        // arguments.
        Logger.track("ScheduleFlipSave", *metricList.toTypedArray())

        // The same setUpRequiredField(null) call is made on each of the three fields before any of
        // them is checked.
        with(R.id.bookingDetail_location) {
            modal.requireView().findViewById<TextInputLayout>(this).setUpRequiredField(null)
        }
        with(R.id.bookingDetail_day) {
            modal.requireView().findViewById<TextInputLayout>(this).setUpRequiredField(null)
        }
        with(R.id.bookingDetail_time) {
            modal.requireView().findViewById<TextInputLayout>(this).setUpRequiredField(null)
        }
        // listOf evaluates all three checks before allTrue runs, so each field is checked even
        // when an earlier one fails.
        val allFieldsValid = listOf(
            modal.requireView().findViewById<TextInputLayout>(R.id.bookingDetail_location).checkRequiredField(),
            modal.requireView().findViewById<TextInputLayout>(R.id.bookingDetail_day).checkRequiredField(),
            modal.requireView().findViewById<TextInputLayout>(R.id.bookingDetail_time).checkRequiredField()
        ).allTrue()
        // Any failed field stops the save here, before any tracking beyond the event above and
        // before any background work.
        if (!allFieldsValid) {
            return
        }

        GlobalScope.launch(BKG) {
            val simpleRules = modal.bookingDetailViewModel.getSimpleRules()
            // A false result ends the coroutine, so no confirmation dialog is shown.
            if (!showSimpleRulesIfNotAccepted(button.context, simpleRules, modal.bookingDetailViewModel)) {
                return@launch
            }
            UI.rangeTo {
                button.context.alert {
                    setTitle(R.string.confirm_your_booking)
                    setMessage(
                        modal.requireView().findViewById<TextInputLayout>(R.id.bookingDetail_day).text + "\n" +
                            modal.formattedStrings[R.string.x_at_x](
                                modal.requireView().findViewById<TextInputLayout>(R.id.bookingDetail_time).text,
                                modal.requireView().findViewById<TextInputLayout>(R.id.bookingDetail_location).text
                            )
                    )
                    cancelButton { }
                    primaryButton(R.string.confirm) {
                        GlobalScope.launch(BKG) {
                            // Existing bookings go through updateBooking. New ones go through
                            // createBooking, which also takes the modal's productType.
                            val createOrUpdateOperation =
                                if (!modal.isNewBooking)
                                    modal.bookingDetailViewModel.updateBooking(modal.bookingDetailViewModel.booking)
                                else
                                    modal.bookingDetailViewModel.createBooking(
                                        modal.bookingDetailViewModel.booking,
                                        modal.productType
                                    )

                            // Both handlers are chained on the same result, and failure gets a
                            // message string.
                            createOrUpdateOperation
                                .onSuccess(onSaveSuccess(button))
                                .onFailureWithMessage(onSaveFailure(button))
                        }
                    }
                }
            }
        }
    }

    // Success: the feedback snackbar, refreshed data and the sheet closes.
    private fun onSaveSuccess(button: MaterialButton): suspend (Any?) -> Unit = { modal.showFlipChangeFeedback() }

    private fun onSaveFailure(button: MaterialButton): suspend (String?) -> Unit = { message -> showFlipChangeError(button, button, message) }
}
