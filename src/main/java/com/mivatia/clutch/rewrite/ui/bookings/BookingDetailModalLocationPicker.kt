/*
 * Fills an alert dialog builder with the location choices from the modal's view model. The same
 * address list feeds both the item labels and the click listener, so the indices line up.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import com.mivatia.clutch.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Lists the available locations and preselects the booking's current driver address
 */
internal class BookingDetailModalLocationPicker(val modal: BookingDetailModal) :
    (MaterialAlertDialogBuilder) -> Unit {
  override fun invoke(builder: MaterialAlertDialogBuilder) {
    val addresses = modal.viewModel.locations.value?.addresses ?: emptyList()

    builder.setTitle(R.string.choose_location)
    builder.setPositiveButton(null, null)
    val adapter = addresses.map { it.name }.toTypedArray()
    builder.setSingleChoiceItems(
        adapter,
        addresses
            .indexOfFirst { it.id ==
                (modal.bookingDetailViewModel.liveNewBooking.value)?.driverAddress?.id },
        BookingDetailModalLocationClickListener(this, addresses))
  }
}
