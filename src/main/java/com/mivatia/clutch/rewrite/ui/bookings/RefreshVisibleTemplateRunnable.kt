/*
 * Wraps the modal's visible-template refresh as a Runnable so it can be posted or scheduled.
 */
package com.mivatia.clutch.rewrite.ui.bookings

class RefreshVisibleTemplateRunnable(
    private val modal: BookingDetailModal
) : Runnable {
    override fun run() {
        modal.refreshCurrentVisibleTemplate()
    }
}
