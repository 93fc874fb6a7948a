package com.mivatia.clutch.rewrite.ui.bookings

/**
 * Booking action which does nothing
 */
internal object EmptyBookingAction : () -> Unit {
    /**
     * Used where an action is required but nothing should happen.
     */
    override fun invoke() {
    }
}
