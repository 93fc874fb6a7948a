/*
 * Shows a bottom-sheet modal where the member picks booking dates for an ODR catalog search, then
 * stores them in the activity-scoped catalog view model. On view creation it registers an
 * OdrScheduleBookingInjection on the activity-scoped injection view model. That object exposes
 * this sheet's schedule view model and the catalog's current schedule as the starting value. When
 * onDatesSelected is called, the dates are checked through the modal injection. On success they
 * are stored, the catalog refreshes and the sheet closes; otherwise a snackbar shows the message.
 */
package com.mivatia.clutch.rewrite.ui.bookings.odrbooking

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.OdrBookingScheduleData
import com.mivatia.clutch.rewrite.ui.BaseClientBottomSheetDialog
import com.mivatia.clutch.rewrite.ui.misc.injection.MemberAppInjectionViewModel
import com.mivatia.clutch.rewrite.ui.misc.injection.OdrScheduleBookingInjection
import com.mivatia.clutch.rewrite.ui.misc.injection.OdrScheduleBookingModalInjection
import com.mivatia.clutch.rewrite.ui.odr.catalog.OdrCatalogResultViewModel
import com.mivatia.clutch.rewrite.util.getOopsSomethingWentWrongPleaseTryAgain
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.orNull
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.visible
import com.mivatia.shared.util.suspendWithMinTime
import kotlinx.android.synthetic.main.fragment_odr_schedule_booking_wrapper.*

class OdrScheduleBookingModal :
    BaseClientBottomSheetDialog(R.layout.fragment_odr_schedule_booking_wrapper) {
    override val logTag: String = ""

    // Fragment-scoped, so this view model lives only as long as this sheet.
    private val odrScheduleBookingViewModel: OdrScheduleBookingViewModel by viewModels()
    // Shared with the activity, so dates saved here remain after the sheet is dismissed.
    private val odrViewModel: OdrCatalogResultViewModel by activityViewModels()
    // Resolved again from the activity-scoped injection view model on every access rather than
    // cached.
    private val odrScheduleBookingModalInjection: OdrScheduleBookingModalInjection
        get() = this.activityViewModels<MemberAppInjectionViewModel>().value.odrScheduleBookingModal

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reassigned on each view creation, replacing any earlier registration; the anonymous
        // object captures this fragment and its view models.
        activityViewModels<MemberAppInjectionViewModel>().value.odrScheduleBooking = (
            object : OdrScheduleBookingInjection {
                override val viewModel: OdrScheduleBookingViewModel
                    get() = odrScheduleBookingViewModel
                // Read at access time, so it returns the catalog's latest stored schedule, or null
                // if none is set.
                override val initialDateTimeLocation: OdrBookingScheduleData?
                    get() = odrViewModel.odrBookingScheduleData.value

                override fun onDatesSelected(odrBookingScheduleData: OdrBookingScheduleData) {
                    launch {
                        val result = suspendWithMinTime {
                            odrScheduleBookingModalInjection.areDatesValidForBooking(
                                odrBookingScheduleData
                            )
                        }

                        // Cleared once validation returns, whether the result succeeded, failed or
                        // was null.
                        bottomButtonActivity = false

                        // A null result ends the coroutine with no save and no snackbar, leaving
                        // the sheet open.
                        val (success, message) = result ?: return@launch
                        if (success) {
                            odrViewModel.odrBookingScheduleData += odrBookingScheduleData
                            // Launched through the catalog view model rather than this dialog, so
                            // the refresh is not started on the sheet being dismissed next.
                            this@OdrScheduleBookingModal.odrViewModel.launch {
                                this@OdrScheduleBookingModal.odrViewModel
                                    .refreshData()
                            }
                            // Allowing state loss lets the dismissal proceed even after the host's
                            // state has been saved.
                            forceDismissAllowingStateLoss()
                        } else {
                            odrScheduleBookingWrapper_fragmentContainerView
                                .snackbar(
                                    message.orNull()
                                        ?: getOopsSomethingWentWrongPleaseTryAgain(context)
                                )
                        }
                    }
                }
            }
        )

        title = strings[R.string.select_dates]
        bottomButtonWrapper.visible()
        bottomButton.setTextOrGone(strings[R.string.save])
        // The tap only marks the button busy and signals saveBooking; it passes no dates itself.
        bottomButton.onClick {
            bottomButtonActivity = true
            odrScheduleBookingViewModel.saveBooking += true
        }
    }
}
