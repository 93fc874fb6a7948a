/*
 * Handles the confirm button by first validating the location, day and time fields. If they pass,
 * it loads the simple rules in a background coroutine. When showSimpleRulesIfNotAccepted returns
 * true, it shows a dialog that sums up the booking. Only that dialog's confirm button runs the
 * activity's booking action, again in a coroutine on BKG.
 */
package com.mivatia.clutch.rewrite.ui.bookings.firstbooking

import android.widget.Button
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.ui.bookings.util.showSimpleRulesIfNotAccepted
import com.mivatia.shared.util.BKG
import com.mivatia.shared.util.UI
import com.mivatia.shared.util.rangeTo
import com.mivatia.shared.util.extensions.alert
import com.mivatia.shared.util.extensions.allTrue
import com.mivatia.shared.util.extensions.cancelButton
import com.mivatia.shared.util.extensions.checkRequiredField
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.primaryButton
import com.mivatia.shared.util.extensions.setUpRequiredField
import com.mivatia.shared.util.extensions.text
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ConfirmClickHandler(private val activity: FirstBookingActivity) :
    (Button) -> Unit {
    override fun invoke(button: Button) {
        listOf(
            R.id.firstBookingDetail_location,
            R.id.firstBookingDetail_day,
            R.id.firstBookingDetail_time
        ).forEach {
            // Each required field is set up again with a null argument before the checks below
            // run.
            activity.findViewById<TextInputLayout>(it).setUpRequiredField(null)
        }
        // The list is built before allTrue, so all three checks run even when an earlier field
        // fails. This lets each field report its own state.
        if (listOf(
                activity.findViewById<TextInputLayout>(R.id.firstBookingDetail_location)
                    .checkRequiredField(),
                activity.findViewById<TextInputLayout>(R.id.firstBookingDetail_day)
                    .checkRequiredField(),
                activity.findViewById<TextInputLayout>(R.id.firstBookingDetail_time)
                    .checkRequiredField()
            ).allTrue()
        ) {
            // The rules lookup and the rules prompt run on BKG rather than on the click thread.
            GlobalScope.launch(BKG) {
                val simple = activity.bookingDetailViewModel.getSimpleRules()
                // A false result stops the flow here, with no dialog shown.
                if (showSimpleRulesIfNotAccepted(button.context, simple, activity.bookingDetailViewModel)) {
                    // The confirmation alert is built inside UI.rangeTo rather than directly from
                    // the BKG coroutine.
                    UI.rangeTo {
                        button.context.alert {
                            setTitle(R.string.confirm_your_booking)
                            // The message puts the day text on the first line. The second line is
                            // x_at_x filled with the time text and then the location text.
                            setMessage(
                                "${activity.findViewById<TextInputLayout>(R.id.firstBookingDetail_day).text}\n${activity.formattedStrings[R.string.x_at_x](activity.findViewById<TextInputLayout>(R.id.firstBookingDetail_time).text, activity.findViewById<TextInputLayout>(R.id.firstBookingDetail_location).text)}"
                            )
                            // Cancel only closes the dialog, and the booking is left unchanged.
                            cancelButton {}
                            primaryButton(R.string.confirm) {
                                GlobalScope.launch(BKG) {
                                    // confirmBookingAction returns a function that takes the
                                    // coroutine scope, and it is called here with this launch's
                                    // scope.
                                    activity.confirmBookingAction(button)(this)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
