/*
 * Forwards the modal's old booking and product type to the view model's address availability
 * check.
 */
package com.mivatia.clutch.rewrite.ui.bookings

internal suspend fun BookingDetailModal.checkAddressAvailabilityForBooking() {
    val bookingDetailViewModel = bookingDetailViewModel
    bookingDetailViewModel.checkAddressAvailability(
        oldBooking,
        productType
    )
}
