/*
 * Shows a snackbar on the button with the message, or with a generic error string read through the
 * alert's context when the message is null.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import android.view.View
import com.mivatia.clutch.R
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.strings

internal fun showFlipChangeError(button: View, alert: View, message: String?) =
    button.snackbar(message
        ?: alert.context.strings[R.string.oops_something_went_wrong]
    )
