package com.mivatia.clutch.rewrite.ui.bookings.odrbooking

/**
 * View Model that prepares and presents details for a EndOdrBooking
 */
class EndBookingDetailViewModel: OdrBookingDetailViewModel()
