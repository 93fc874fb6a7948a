/*
 * Dialog item listener that applies the tapped location to the booking being edited. It logs the
 * choice, asks the picker's modal view model to update the booking with that address, then closes
 * the dialog.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import android.content.DialogInterface
import com.mivatia.registration.data.model.BookingAddress
import com.mivatia.shared.util.Logger

/**
 * Handle changing of rooftop locations
 */
internal class BookingDetailModalLocationClickListener(private val picker: BookingDetailModalLocationPicker,
                                                       private val addresses: List<BookingAddress>) : DialogInterface.OnClickListener {
  override fun onClick(di: DialogInterface?, i: Int) {
    // Index i must be within addresses, whose order matches the items shown by the picker.
    val address = addresses[i]
    Logger.track(
        "ScheduleFlipChangeLocation",
        "SchedulingGuid" to picker.modal.bookingDetailViewModel.schedulingGuid,
        "LocationId" to address.id)
    picker.modal.bookingDetailViewModel.updateBooking(
        picker.modal.productType, BookingDetailModalDriverAddressUpdate(address))
    di?.dismiss()
  }
}
