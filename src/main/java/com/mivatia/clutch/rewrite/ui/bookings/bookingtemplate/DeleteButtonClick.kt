package com.mivatia.clutch.rewrite.ui.bookings.bookingtemplate

import com.mivatia.clutch.R
import com.mivatia.shared.util.extensions.alert
import com.mivatia.shared.util.extensions.primaryButton
import com.mivatia.shared.util.extensions.secondaryButton
import com.google.android.material.button.MaterialButton

/**
 * Displays a confirmation dialog when the delete button is clicked, that a user needs to confirm actually deleting the template
 */
class DeleteButtonClick(
    private val activity: EditBookingTemplateActivity
) : (MaterialButton) -> Unit {
    override fun invoke(button: MaterialButton) {
        activity.alert {
            setTitle(R.string.confirm_delete)
            setMessage(R.string.confirm_delete_text)
            // Deletion runs only from this button, so the template is removed only after the user
            // confirms.
            primaryButton(R.string.yes_delete) { activity.delete() }
            // Declining does nothing, so the template stays as it is.
            secondaryButton(R.string.no) { /* do nothing */ }
        }
    }

}
