/*
 * Lets the user pick a rental date range on a calendar, a begin and end time, and a begin and end
 * location, and checks each chosen time against the schedule view model. The screen and an
 * optional starting booking come from an injection held by an activity-scoped view model. The
 * begin and end times and locations live in two fragment-scoped detail view models. Calendar
 * changes drive the day text and whether the time fields are enabled. Addresses picked in the
 * search modal come back through a callback on the registration injection, routed by a location
 * code that is sent out with the modal and matched when it returns.
 */
package com.mivatia.clutch.rewrite.ui.bookings.odrbooking

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.navigation.fragment.findNavController
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.ui.BaseClientFragment
import com.mivatia.clutch.rewrite.ui.customview.ClutchCalendarView
import com.mivatia.clutch.rewrite.ui.misc.injection.MemberAppInjectionViewModel
import com.mivatia.clutch.rewrite.ui.misc.injection.OdrScheduleBookingInjection
import com.mivatia.clutch.rewrite.util.HoursOfOperationDateValidator
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.model.BookingAddress
import com.mivatia.registration.ui.misc.injection.RegistrationAppInjectionViewModel
import com.mivatia.registration.ui.misc.injection.SearchAddressInjection
import com.mivatia.registration.ui.misc.searchaddress.SearchAddressModalArgs
import com.mivatia.registration.util.extensions.launchSearchAddressModal
import com.mivatia.shared.util.Loggable
import com.mivatia.shared.util.multiLet
import com.mivatia.shared.util.extensions.attrs
import com.mivatia.shared.util.extensions.filter
import com.mivatia.shared.util.extensions.filterNulls
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.orElse
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.standard
import com.mivatia.shared.util.extensions.text
import com.mivatia.shared.util.extensions.toDateFormat
import com.mivatia.shared.util.extensions.visible
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_odr_schedule_booking.*
import org.jetbrains.anko.sdk25.coroutines.onFocusChange
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

class OdrScheduleBookingFragment : BaseClientFragment(R.layout.fragment_odr_schedule_booking), Loggable {

    override val logTag: String = "ODRDateLocation"

    /**
     * Fixed to RENTAL and passed into both address search modals.
     */
    private val productType: ProductType = ProductType.RENTAL

    /**
     * Null until onViewCreated assigns it, so viewModel is null before then and every viewModel?.
     * call quietly does nothing.
     */
    internal var injection: OdrScheduleBookingInjection? = null
    internal val viewModel: OdrScheduleBookingViewModel?
        get() = injection?.viewModel

    /**
     * Lazy, so findNavController is not called until the first time this is read.
     */
    val navController by lazy { findNavController() }

    /**
     * Separate fragment-scoped instances hold the begin side and the end side; the two sides share
     * no state.
     */
    internal val beginBookingDetailViewModel: BeginBookingDetailViewModel by viewModels()
    internal val endBookingDetailViewModel: EndBookingDetailViewModel by viewModels()

    /**
     * Activity-scoped, so the injections it carries outlive this fragment and are shared with
     * other screens.
     */
    private val memberAppInjectionViewModel: MemberAppInjectionViewModel by activityViewModels()
    private val registrationAppInjectionViewModel: RegistrationAppInjectionViewModel by activityViewModels()

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        // Must run before anything that reads viewModel; otherwise the refresh, the watchers and
        // the save observer below are skipped.
        injection = memberAppInjectionViewModel.odrScheduleBooking

        viewModel?.locations?.refreshDataAsync()

        // Runs once before any restore, so the day fields start blank and the time fields start
        // disabled when the calendar has no range.
        updateDateStrings()

        // When a starting booking is injected, its range, times and locations are written back
        // into the calendar and the detail view models, and the strings are then recomputed for
        // the new selection.
        injection?.initialDateTimeLocation?.also { initialBooking ->
            val initialBookingBeginDate = initialBooking.start.toLocalDate()
            val initialBookingEndDate = initialBooking.end.toLocalDate()

            val calendar = odrScheduleBooking_calendar

            // Cleared first because every reader takes only selectedDates.firstOrNull(), so an
            // older range left in place would hide this one.
            calendar.clearSelections()
            calendar.addSelection(initialBookingBeginDate..initialBookingEndDate, ClutchCalendarView.SelectionStyle.Primary)

            beginBookingDetailViewModel.liveTime += initialBooking.start
            endBookingDetailViewModel.liveTime += initialBooking.end

            beginBookingDetailViewModel.liveLocation += initialBooking.startLocation
            endBookingDetailViewModel.liveLocation += initialBooking.endLocation

            updateDateStrings()
        }

        viewModel?.validBookingTimes?.apply {
            // The listener gets the whole fragment, so it can reach the calendar and view models
            // directly.
            watch(this, CalendarBookingTimesListener(this@OdrScheduleBookingFragment))
        }

        // Joins the picked time of day with the earlier calendar date and drops seconds and
        // millis, so validation compares whole minutes. An invalid time shows the formatted
        // message and is cleared to null. filterNulls keeps that null from running this check
        // again.
        watch(beginBookingDetailViewModel.liveTime.filterNulls()) {
            val range = odrScheduleBooking_calendar.selectedDates.firstOrNull()
            // Sorting means the earlier date is the begin date whichever end was tapped first. For
            // a range from the 5th back to the 3rd, the list sorts to the 3rd then the 5th, and
            // the begin date is the 3rd. With no range, both values are null and nothing is
            // checked.
            val (beginDate) = listOf(range?.start, range?.endInclusive).sortedWith(nullsFirst(naturalOrder()))

            if (beginDate != null) {
                val beginTime = it.withDate(beginDate).withSecondOfMinute(0).withMillisOfSecond(0)

                viewModel?.apply {
                    getErrorMessageIfInvalidTime(beginTime)?.also { (formatter, arg) ->
                        odrScheduleBooking_calendar.snackbar(formattedStrings[formatter](arg))

                        beginBookingDetailViewModel.liveTime += null
                    }
                }
            }
        }

        watch(endBookingDetailViewModel.liveTime.filterNulls()) {
            val range = odrScheduleBooking_calendar.selectedDates.firstOrNull()
            // The second element after sorting is the later date, and that is the day the end time
            // is checked against.
            val (_, endDate) = listOf(range?.start, range?.endInclusive).sortedWith(nullsFirst(naturalOrder()))

            if (endDate != null) {
                val endTime = it.withDate(endDate).withSecondOfMinute(0).withMillisOfSecond(0)

                viewModel?.apply {
                    getErrorMessageIfInvalidTime(endTime)?.also { (formatter, arg) ->
                        odrScheduleBooking_calendar.snackbar(formattedStrings[formatter](arg))

                        endBookingDetailViewModel.liveTime += null
                    }
                }
            }
        }

        // Both kinds of selection event refresh the day text and whether the time fields are
        // enabled, so the fields follow the calendar as each date is tapped.
        odrScheduleBooking_calendar.also { calendar ->
            calendar.addDateSelectionListener {
                updateDateStrings()
            }

            calendar.addFirstSelectedDateListener {
                updateDateStrings()
            }
        }

        // Focus and click both open the picker. The focus change fires only when the field gains
        // focus, so the click handler covers a second tap on a field that already has focus.
        odrScheduleBooking_beginDay.apply {
            editText?.apply {
                onFocusChange { _, hasFocus ->
                    if (hasFocus) {
                        showDayPicker()
                    }
                }
            }

            editText.onClick {
                showDayPicker()
            }
        }

        odrScheduleBooking_beginTime.apply {
            editText?.apply {
                onFocusChange { _, hasFocus ->
                    if (hasFocus) {
                        beginBookingDetailViewModel.showTimePicker(v.context)
                    }
                }
            }

            editText?.onClick {
                beginBookingDetailViewModel.showTimePicker(v.context)
            }
        }

        odrScheduleBooking_beginTime.bindTo(beginBookingDetailViewModel.liveNewBookingTime)

        // Once both the label and the location are non-empty, the plain field is hidden and a card
        // showing the two values takes its place.
        watch(beginBookingDetailViewModel.liveNewBookingLocationName) { label, location ->
            if (label.isNotNullOrEmpty() && location.isNotNullOrEmpty()) {
                odrScheduleBooking_beginLocation.gone()
                odrScheduleBooking_beginLocationCardView.visible()

                odrScheduleBooking_beginLocationCardViewPlanName.apply { setTextOrGone(label) }
                odrScheduleBooking_beginLocationCardViewLocation.apply { setTextOrGone(location) }

            }
        }
        // distinctUntilChanged stops the field from rebinding when the same name is emitted again.
        odrScheduleBooking_beginLocation.bindTo(beginBookingDetailViewModel.liveNewBookingLocationName.distinctUntilChanged())

        odrScheduleBooking_beginLocation.apply {
            editText?.apply {
                onFocusChange { _, hasFocus ->
                    if (hasFocus) {
                        showLocationBeginPicker()
                    }
                }
            }

            editText.onClick {
                showLocationBeginPicker()
            }
        }

        // The card replaces the text field, so tapping it must reopen the same picker to let the
        // user change the begin location.
        odrScheduleBooking_beginLocationCardView.apply {
            onClick {
                showLocationBeginPicker()
            }
        }

        // The detail view model reports problems as messages, and they are shown on the root view;
        // nulls are filtered out.
        watch(beginBookingDetailViewModel.snackbarMessage.filterNulls()) {
            odrScheduleBooking_root.snackbar(it)
        }


        odrScheduleBooking_endDay.apply {
            editText?.apply {
                onFocusChange { _, hasFocus ->
                    if (hasFocus) {
                        showDayPicker()
                    }
                }
            }

            editText.onClick {
                showDayPicker()
            }
        }

        odrScheduleBooking_endTime.apply {
            editText?.apply {
                onFocusChange { _, hasFocus ->
                    if (hasFocus) {
                        endBookingDetailViewModel.showTimePicker(v.context)
                    }
                }
            }

            editText?.onClick {
                endBookingDetailViewModel.showTimePicker(v.context)
            }
        }

        odrScheduleBooking_endTime.bindTo(endBookingDetailViewModel.liveNewBookingTime)

        watch(endBookingDetailViewModel.liveNewBookingLocationName) { label, location ->
            if (label.isNotNullOrEmpty() && location.isNotNullOrEmpty()) {
                odrScheduleBooking_endLocation.gone()
                odrScheduleBooking_endLocationCardView.visible()

                odrScheduleBooking_endLocationCardViewPlanName.apply { setTextOrGone(label) }
                odrScheduleBooking_endLocationCardViewLocation.apply { setTextOrGone(location) }

            }
        }
        odrScheduleBooking_endLocation.bindTo(endBookingDetailViewModel.liveNewBookingLocationName.distinctUntilChanged())

        odrScheduleBooking_endLocation.apply {
            editText?.apply {
                onFocusChange { _, hasFocus ->
                    if (hasFocus) {
                        showLocationEndPicker()
                    }
                }
            }

            editText.onClick {
                showLocationEndPicker()
            }
        }

        odrScheduleBooking_endLocationCardView.apply {
            onClick {
                showLocationEndPicker()
            }
        }

        watch(endBookingDetailViewModel.snackbarMessage.filterNulls()) {
            odrScheduleBooking_root.snackbar(it)
        }


        // The save result is observed through a new MediatorLiveData that gets its values from a
        // LiveDataFilterObserver. SaveBookingListener receives that mediator's values along with
        // this fragment.
        viewModel?.saveBooking?.apply {
            watch(MediatorLiveData<Boolean>().also { it.addSource(this, LiveDataFilterObserver(it)) }, SaveBookingListener(this@OdrScheduleBookingFragment))
        }

        // The address modal answers through this activity-scoped callback. The code passed when
        // the modal opened picks which detail view model gets the address. A null or unmatched
        // code is ignored. Each onViewCreated replaces the callback, so the most recently created
        // view receives results.
        registrationAppInjectionViewModel.searchAddress = object : SearchAddressInjection {
            override fun onAddressSaved(bookingAddress: BookingAddress, whichAddress: String?) {
                if (whichAddress != null) {
                    when (whichAddress) {
                        LocationCodes.begin -> {
                            beginBookingDetailViewModel.liveLocation += bookingAddress
                        }

                        LocationCodes.end -> {
                            endBookingDetailViewModel.liveLocation += bookingAddress
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the current range as UTC midnights, because MaterialDatePicker works in UTC
     * milliseconds. It pre-selects the range only when both ends exist, which is what multiLet
     * gates. The constraints start from the begin date, and the validator is built from the sorted
     * valid booking times. The chosen range is handled by DayRangePickerListener.
     */
    private fun showDayPicker() {
        val calendar = odrScheduleBooking_calendar

        val startDate = calendar.selectedDates.firstOrNull()?.start?.toDateTimeAtStartOfDay(DateTimeZone.UTC)
        val endDate = calendar.selectedDates.firstOrNull()?.endInclusive?.toDateTimeAtStartOfDay(DateTimeZone.UTC)

        MaterialDatePicker.Builder.dateRangePicker().apply {
            setTheme(attrs[R.attr.materialCalendarTheme].data.orElse(0))
            setSelection(multiLet(startDate?.millis, endDate?.millis) { start, end ->
                androidx.core.util.Pair(start, end)
            })
            setCalendarConstraints(CalendarConstraints.Builder().standard(startDate?.millis).apply {
                setValidator(HoursOfOperationDateValidator(viewModel?.getSortedValidBookingTimes()))
            }.build())
        }.build().apply {
            addOnPositiveButtonClickListener(DayRangePickerListener(this@OdrScheduleBookingFragment))
        }.show(childFragmentManager, null)
    }

    /**
     * Returns without opening anything if the fragment has no context. The country comes from the
     * stored rooftop, or from the device locale when there is none. LocationCodes.begin is the key
     * that onAddressSaved later matches.
     */
    private fun showLocationBeginPicker() {
        val context = context ?: return
        context.launchSearchAddressModal(
                SearchAddressModalArgs(
                        LocationCodes.begin,
                        productType = productType,
                        isLoggedIn = ClientPreferences.isLoggedIn,
                        country = ClientPreferences.rooftop?.rooftopCountry ?: Locale.getDefault().country
                )
        )
    }

    /**
     * Same as the begin picker, except it sends LocationCodes.end, so the result goes to the end
     * detail view model.
     */
    private fun showLocationEndPicker() {
        val context = context ?: return
        context.launchSearchAddressModal(
                SearchAddressModalArgs(
                        LocationCodes.end,
                        productType = productType,
                        isLoggedIn = ClientPreferences.isLoggedIn,
                        country = ClientPreferences.rooftop?.rooftopCountry ?: Locale.getDefault().country
                )
        )
    }

    /**
     * Called after every calendar change, on restore and on first show. It is internal, so code
     * outside this class can also refresh the fields.
     */
    internal fun updateDateStrings() {
        // Both ends of the selected range, ordered so the earlier date comes first
        val range = odrScheduleBooking_calendar.selectedDates.firstOrNull()
        val (beginDate, endDate) = listOf(range?.start, range?.endInclusive).sortedWith(nullsFirst(naturalOrder()))

        // Each day is formatted from the EMMMd pattern through toDateFormat. A missing end leaves
        // that field with a null value.
        odrScheduleBooking_beginDay.text = beginDate?.toString("EMMMd".toDateFormat())
        odrScheduleBooking_endDay.text = endDate?.toString("EMMMd".toDateFormat())

        // The time fields are enabled only when the range has both ends, because the time watchers
        // need a date to attach each time to.
        val hasBoth = beginDate != null && endDate != null

        // The safe calls let this run even when the synthetic view lookup returns null.
        odrScheduleBooking_endTime?.isEnabled = hasBoth
        odrScheduleBooking_beginTime?.isEnabled = hasBoth
    }

    companion object {
        /**
         * The values travel out with the address modal and are compared as strings in
         * onAddressSaved, so the two must stay distinct and must match exactly.
         */
        object LocationCodes {
            const val begin = "BEGIN"
            const val end = "end"
        }
    }

}
