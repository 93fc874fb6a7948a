/*
 * Configures a single-choice dialog that cannot be cancelled and lists the given addresses by
 * name. The booking's current driver address is preselected. Choosing an item saves that address
 * on the booking through the view model and closes the dialog.
 */
package com.mivatia.clutch.rewrite.ui.bookings.firstbooking

import com.mivatia.clutch.R
import com.mivatia.registration.data.model.BookingAddress
import com.google.android.material.dialog.MaterialAlertDialogBuilder

internal class LocationPickerBuilder(private val activity: FirstBookingActivity, private val
addresses : List<BookingAddress>?) : (MaterialAlertDialogBuilder) -> Unit {
    override fun invoke(builder: MaterialAlertDialogBuilder) {
        builder.setTitle(R.string.choose_location)
        builder.setCancelable(false)
        // No positive button; picking an item closes the dialog
        builder.setPositiveButton(null, null)
        // A null address list shows an empty list.
        builder.setSingleChoiceItems(
            (addresses ?: listOf())
                .map { it.name }
                .toTypedArray(),
            ((addresses ?: listOf())
                .indexOfFirst {
                    // indexOfFirst gives -1 when nothing matches or the booking has no address, so
                    // no item starts checked.
                    it.id == activity.bookingDetailViewModel.liveNewBooking.value?.driverAddress?.id
                })
        ) { dialog, which ->
            activity.bookingDetailViewModel.updateBooking(activity.args.productType) {
                // which indexes the same list that was shown, so it always points at the address
                // the user chose.
                it.driverAddress = addresses!![which]
            }
            dialog.dismiss()
        }
    }
}
