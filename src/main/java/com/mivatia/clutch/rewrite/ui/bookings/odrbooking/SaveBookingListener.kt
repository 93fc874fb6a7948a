/*
 * Handles a save request from the booking schedule screen. It validates the six begin and end
 * fields, then derives begin and end date-times from the calendar range and the two booking detail
 * view models. The result is passed to the injection as OdrBookingScheduleData. If a field fails
 * its check, the flow stops with no further action; if a derived value is missing, an error
 * snackbar appears on the calendar.
 */
package com.mivatia.clutch.rewrite.ui.bookings.odrbooking

import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.OdrBookingScheduleData
import com.mivatia.clutch.rewrite.ui.customview.ClutchCalendarView
import com.mivatia.shared.util.multiLet
import com.mivatia.shared.util.extensions.allTrue
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.checkRequiredField
import com.mivatia.shared.util.extensions.setUpRequiredField
import com.google.android.material.textfield.TextInputLayout

internal class SaveBookingListener(private val fragment: OdrScheduleBookingFragment): (Boolean?) -> Unit {
    override fun invoke(listenerTriggered: Boolean?) {
        // The argument is ignored. plusAssign with false is applied to saveBooking before any
        // validation, so this step happens even when validation later fails.
        fragment.viewModel?.saveBooking?.plusAssign(false)

        fragment.launch {
            val requiredFieldErrorString: Int? = null
            fragment.requireView().findViewById<TextInputLayout>(R.id.odrScheduleBooking_beginDay).setUpRequiredField(requiredFieldErrorString)
            fragment.requireView().findViewById<TextInputLayout>(R.id.odrScheduleBooking_beginLocation).setUpRequiredField(requiredFieldErrorString)
            fragment.requireView().findViewById<TextInputLayout>(R.id.odrScheduleBooking_beginTime).setUpRequiredField(requiredFieldErrorString)
            fragment.requireView().findViewById<TextInputLayout>(R.id.odrScheduleBooking_endDay).setUpRequiredField(requiredFieldErrorString)
            fragment.requireView().findViewById<TextInputLayout>(R.id.odrScheduleBooking_endLocation).setUpRequiredField(requiredFieldErrorString)
            fragment.requireView().findViewById<TextInputLayout>(R.id.odrScheduleBooking_endTime).setUpRequiredField(requiredFieldErrorString)

            // listOf evaluates every checkRequiredField call before allTrue runs, so all six
            // fields are checked even after one of them fails.
            if (listOf(
                            fragment.requireView().findViewById<TextInputLayout>(R.id.odrScheduleBooking_beginDay).checkRequiredField(),
                            fragment.requireView().findViewById<TextInputLayout>(R.id.odrScheduleBooking_beginLocation)
                                    .checkRequiredField(),
                            fragment.requireView().findViewById<TextInputLayout>(R.id.odrScheduleBooking_beginTime).checkRequiredField(),
                            fragment.requireView().findViewById<TextInputLayout>(R.id.odrScheduleBooking_endDay).checkRequiredField(),
                            fragment.requireView().findViewById<TextInputLayout>(R.id.odrScheduleBooking_endLocation)
                                    .checkRequiredField(),
                            fragment.requireView().findViewById<TextInputLayout>(R.id.odrScheduleBooking_endTime).checkRequiredField()
                    ).allTrue()) {

                val dates = fragment.requireView()
                        .findViewById<ClutchCalendarView>(R.id.odrScheduleBooking_calendar).selectedDates.firstOrNull()

                // Sorting puts the earlier day first, so a range from day 12 to day 10 gives a
                // first date of day 10 and a last date of day 12. With no selected range, both
                // dates are null.
                val (firstDate, lastDate) = listOf(dates?.start, dates?.endInclusive)
                        .sortedWith(nullsFirst())

                // Puts the begin time of day onto the first date and zeroes the seconds and
                // milliseconds, so 14:30:45.123 becomes 14:30:00.000.
                val firstDateTime = firstDate?.let {
                    fragment.beginBookingDetailViewModel.time?.withDate(it)?.withSecondOfMinute(0)
                           ?.withMillisOfSecond(0)
                }

                // Uses the end view model's time, paired with the later of the two dates.
                val lastDateTime = lastDate?.let { end ->
                    fragment.endBookingDetailViewModel.time?.withDate(end)
                            ?.withSecondOfMinute(0)?.withMillisOfSecond(0)
                }

                // The snackbar is shown whenever multiLet's result is null. The block's own value
                // is also null when injection is null.
                multiLet(firstDateTime, lastDateTime,
                        fragment.beginBookingDetailViewModel.location,
                        fragment.endBookingDetailViewModel.location) { beginTime, endTime, beginLocation, endLocation ->
                    fragment.injection?.onDatesSelected(OdrBookingScheduleData(beginTime, endTime, beginLocation, endLocation))
                }
                        ?: fragment.requireView()
                        .findViewById<ClutchCalendarView>(R.id.odrScheduleBooking_calendar)
                        .snackbar(R.string.oops_something_went_wrong_please_try_again)
            }
        }
    }
}
