package com.mivatia.clutch.rewrite.ui.bookings

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.BookingTemplate
import com.mivatia.shared.util.extensions.snackbar

/**
 * Gets the loaded templates, picks the pager item to show, and fills the template adapter.
 */
internal class BookingDetailModalTemplatesCallback(private val modal: BookingDetailModal) :
    (List<BookingTemplate>) -> Unit {
  override fun invoke(templates: List<BookingTemplate>) {
    // The template pager scrolls to the template linked by id. If a new booking's linked template
    // is missing, the booking related data is refreshed and the modal is dismissed.
    val desiredPosition =
        templates.indexOfFirst { template -> template.id == modal.args.linkId }
    // If the linked template is missing and the booking is not new, the position stays null and
    // the pager is not scrolled.
    val scrollPosition = when {
      desiredPosition >= 0 -> desiredPosition // all is well
      modal.isNewBooking -> {
        // refresh the data, then bail out with an informational snackbar
        modal.viewModel.refreshBookingRelatedRemoteData()
        // Allowing state loss lets the modal close even after its state has been saved.
        modal.forceDismissAllowingStateLoss()
        (modal.activity?.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
            .snackbar(R.string.oops_something_went_wrong_please_try_again)
        return
      }
      else -> null
    }

    modal.bookingTemplateAdapter.setItems(
        modal.oldBooking?.bookingTemplate
            ?.let { selectedTemplate -> listOf(selectedTemplate) }
            ?: templates.toList())
    scrollPosition?.let { position -> modal.requireView().findViewById<RecyclerView>(R.id.bookingDetail_templatesPager)
          .scrollToPosition(position) }
    // Posted so the follow-up runs only after the pager has handled the new items and scroll.
    modal.requireView().findViewById<RecyclerView>(R.id.bookingDetail_templatesPager)
        .post(RefreshVisibleTemplateRunnable(modal))
  }
}
