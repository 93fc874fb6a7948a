/*
 * Confirms a flip change with a snackbar whose text depends on isNewBooking, then refreshes
 * booking-related remote data and force-dismisses the modal, in that order.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import android.view.View
import android.view.ViewGroup
import com.mivatia.clutch.R
import com.mivatia.shared.util.extensions.snackbar

internal fun BookingDetailModal.showFlipChangeFeedback() {
    activity
        ?.findViewById<View>(android.R.id.content)
        ?.let { it as? ViewGroup }
        ?.getChildAt(0)
        .snackbar(if (isNewBooking) R.string.flip_requested else R.string.flip_changes_submitted)
    viewModel.refreshBookingRelatedRemoteData()
    forceDismissAllowingStateLoss()
}
