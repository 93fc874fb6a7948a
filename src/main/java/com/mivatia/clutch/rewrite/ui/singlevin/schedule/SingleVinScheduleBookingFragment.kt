/*
 * Collects a day, a time and a delivery address for one vehicle's booking, fetches the estimated
 * charges for the chosen window, and then moves on to the confirm-booking screen. The date lives
 * in this fragment's liveDate. The start time, end time and address live in the view model. Two
 * MediatorLiveData objects recompute the time text and the charge estimate whenever those sources
 * change. The charge estimate also gates the bottom button. The address comes back through a
 * callback placed in an activity-scoped view model, which the search modal calls.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.schedule

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.navigation.fragment.navArgs
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.ChargesSummary
import com.mivatia.clutch.rewrite.data.models.EstimateCharges
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.clutch.rewrite.ui.customview.ClutchCalendarView
import com.mivatia.clutch.rewrite.util.HoursOfOperationDateValidator
import com.mivatia.clutch.rewrite.util.getOopsSomethingWentWrongPleaseTryAgain
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.clutch.util.extension.setTimeZoneToRooftop
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.model.BookingAddress
import com.mivatia.registration.data.model.SingleVinBookingRegistrationData
import com.mivatia.registration.ui.misc.injection.RegistrationAppInjectionViewModel
import com.mivatia.registration.ui.misc.injection.SearchAddressInjection
import com.mivatia.registration.ui.misc.searchaddress.SearchAddressModalArgs
import com.mivatia.registration.util.extensions.launchSearchAddressModal
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.util.Loggable
import com.mivatia.shared.util.multiLet
import com.mivatia.shared.util.extensions.allTrue
import com.mivatia.shared.util.extensions.attrs
import com.mivatia.shared.util.extensions.checkRequiredField
import com.mivatia.shared.util.extensions.filterNulls
import com.mivatia.shared.util.extensions.formatTimeShort
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.orElse
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.setText
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.setUpRequiredField
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.standard
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.toDateFormat
import com.mivatia.shared.util.extensions.visible
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import kotlinx.android.synthetic.main.bottom_view_button.view.*
import kotlinx.android.synthetic.main.fragment_single_vin_schedule_booking.*
import org.jetbrains.anko.sdk25.coroutines.onFocusChange
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import java.util.Locale

/**
 * The first layout is the form and the second is the bottom bar that holds the schedule button.
 */
class SingleVinScheduleBookingFragment :
    BaseMainFragment(R.layout.fragment_single_vin_schedule_booking, R.layout.bottom_view_button), Loggable {

    override val logTag = "SingleVehicleSchedule"

    private val args by navArgs<SingleVinScheduleBookingFragmentArgs>()

    private val scheduleBookingViewModel by viewModels<SingleVinScheduleBookingViewModel>()

    /**
     * Stays null until a day is picked from either the calendar view or the date picker. While it
     * is null the time field is disabled (see the watch at the end of onViewCreated).
     */
    private val liveDate = MutableLiveData<LocalDate?>(null)
    private val liveNewBookingTimeWindow = MediatorLiveData<String>().apply { plusAssign(null) }
    private val estimatedCharges = MediatorLiveData<ChargesSummary>().apply { plusAssign(null) }
    private var hasAvailableBenefits = false
    /**
     * Counts charge requests so that a response arriving after a newer request was started is
     * dropped.
     */
    private var estimateRequestId = 0

    // Shared observers for the mediator sources
    private val updateBookingTimeWindowStringObserver: (Any?) -> Unit = { updateBookingTimeWindowString() }
    /**
     * These are kept as fields so the same observer instance is passed to addSource each time the
     * view is recreated. MediatorLiveData throws if a source is re-added with a different
     * observer, but simply returns for the same one.
     */
    private val updateEstimatedChargesObserver: (Any?) -> Unit = { updateEstimatedCharges() }

    /**
     * A list is built first so all three required-field checks run even when an earlier one fails,
     * rather than stopping at the first false as && would.
     */
    private val allFieldsAreValid get() = listOf(
        singleVinScheduleBooking_day.checkRequiredField(),
        singleVinScheduleBooking_location.checkRequiredField(),
        singleVinScheduleBooking_time.checkRequiredField()
    ).allTrue()

    private fun scheduleBooking() {
        if (allFieldsAreValid.not()) return

        // Without an estimate the booking silently does nothing. The button is also disabled while
        // the estimate is null.
        val estimatedCharges = estimatedCharges.value ?: return

        val startLocation = scheduleBookingViewModel.liveLocation.value
        // A start instant exists only when both the picked date and the time are present;
        // otherwise it is null and the fallback snackbar below is shown.
        val startTime = scheduleBookingViewModel.liveStartTime.value?.let { liveDate.value?.toDateTime(it) }
        val endTime = scheduleBookingViewModel.liveEndTime.value?.let { liveDate.value?.toDateTime(it) }

        multiLet(startLocation, startTime, endTime) {
                deliveryAddress: BookingAddress, bookingWindowStart: DateTime, bookingWindowEnd: DateTime ->

            val registrationData = SingleVinBookingRegistrationData(
                args.singleVinId,
                deliveryAddress,
                bookingWindowStart,
                bookingWindowEnd,
                args.currentListingSpecs.toList()
            )

            val directions = SingleVinScheduleBookingFragmentDirections.actionSingleVinScheduleBookingFragmentToSingleVinConfirmBookingFragment(
                registrationData,
                args.singleVinId,
                args.singleVinDetails,
                args.singleVinDisplayLabel,
                estimatedCharges,
                hasAvailableBenefits,
                args.preRegistrationId
            )

            navController.navigateSafely(directions)
            // The block ends with the directions so its result is non-null whenever it runs, and
            // the snackbar only appears when multiLet gives null.
            directions
        } ?: singleVinScheduleBooking_root.snackbar(R.string.oops_something_went_wrong_please_try_again)
    }

    private fun showDayPicker() {
        // MaterialDatePicker selections are UTC-midnight milliseconds, so the calendar's first
        // selected day is converted at UTC to keep the same calendar day.
        val selectedDate = singleVinScheduleBooking_calendar.selectedDates.firstOrNull()?.start?.toDateTimeAtStartOfDay(
            DateTimeZone.UTC)

        val datePicker = MaterialDatePicker.Builder.datePicker()
            .setTheme(attrs[R.attr.materialCalendarTheme].data.orElse(0))
            .setSelection(selectedDate?.millis)
            .setCalendarConstraints(
                CalendarConstraints.Builder()
                    .standard(selectedDate?.millis)
                    .setValidator(HoursOfOperationDateValidator(scheduleBookingViewModel.sortedValidBookingTimes))
                    .build()
            )
            .build()

        datePicker.addOnPositiveButtonClickListener {
            launch {
                // Reading the UTC millis back in UTC returns the exact day that was tapped,
                // whatever the device time zone is.
                val newDate = LocalDate(it, DateTimeZone.UTC)

                liveDate += newDate

                singleVinScheduleBooking_calendar.apply {
                    clearSelections()
                    addSelection(newDate..newDate, ClutchCalendarView.SelectionStyle.Primary)
                }

                updateDateString()

                // The current start time is moved onto the new day with zeroed seconds and millis,
                // so it is checked as a whole minute on that day.
                val errorStringResId = scheduleBookingViewModel.getErrorMessageIfInvalidTime(
                    scheduleBookingViewModel.liveStartTime.value?.withDate(newDate)?.withSecondOfMinute(0)?.withMillisOfSecond(0))

                if (errorStringResId != null) {
                    // Clearing the start time lets both mediators react: the time text empties and
                    // any pending estimate is invalidated.
                    scheduleBookingViewModel.liveStartTime += null
                }
            }
        }

        datePicker.show(childFragmentManager, null)
    }

    private fun showLocationBeginPicker() {
        context?.launchSearchAddressModal(SearchAddressModalArgs(
            null,
            ProductType.SINGLE_VIN_SUBSCRIPTION,
            ClientPreferences.isLoggedIn,
            null,
            null,
            null,
            null,
            ClientPreferences.rooftop?.rooftopCountry ?: Locale.getDefault().country))
    }

    /**
     * Only the start time appears in the text, although the end time is also a source. liveDate is
     * not a source, so a change of date alone does not refresh this text.
     */
    private fun updateBookingTimeWindowString() {
        val startTime = scheduleBookingViewModel.liveStartTime.value ?: run {
            liveNewBookingTimeWindow += null
            return
        }

        // With no date the previous text is left unchanged rather than cleared.
        val newDateTime = liveDate.value?.toDateTime(startTime) ?: return

        liveNewBookingTimeWindow += newDateTime.setTimeZoneToRooftop()?.formatTimeShort()
    }

    private fun updateDateString() {
        singleVinScheduleBooking_day.setText(liveDate.value?.toString("EMMMd".toDateFormat()))
    }

    private fun updateEstimatedCharges() {
        // The id is bumped before the early returns, so a call that lacks a date or time still
        // causes any in-flight response to be discarded.
        val requestId = ++estimateRequestId
        val startDateTime = scheduleBookingViewModel.liveStartTime.value?.let { liveDate.value?.toDateTime(it) } ?: return
        val endDateTime = scheduleBookingViewModel.liveEndTime.value?.let { liveDate.value?.toDateTime(it) } ?: return

        launch {
            // Setting the estimate to null while a request runs disables the bottom button until a
            // result arrives.
            estimatedCharges.plusAssign(null)

            val call = ClutchService.getProductPlanEstimatedCharges(
                ProductType.SINGLE_VIN_SUBSCRIPTION, args.singleVinId, startDateTime, endDateTime, EstimateCharges(args.currentListingSpecs.toList()))

            // Example: a date change starts request 3 and a time change then starts request 4.
            // When request 3 returns the counter reads 4, so its result is ignored.
            if (requestId != estimateRequestId) return@launch

            call.onSuccess {
                estimatedCharges += it?.chargesSummary
                // The benefits flag is passed on to the confirm screen with the charges.
                hasAvailableBenefits = it?.hasAvailableBenefits ?: false
            }.onFailureWithMessage {
                singleVinScheduleBooking_root.snackbar(it ?: getOopsSomethingWentWrongPleaseTryAgain(context))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        liveNewBookingTimeWindow.addSource(scheduleBookingViewModel.liveStartTime, updateBookingTimeWindowStringObserver)
        liveNewBookingTimeWindow.addSource(scheduleBookingViewModel.liveEndTime, updateBookingTimeWindowStringObserver)

        // These sources only fire while estimatedCharges has an active observer, which the watch
        // at the end of this method supplies.
        estimatedCharges.addSource(liveDate, updateEstimatedChargesObserver)
        estimatedCharges.addSource(scheduleBookingViewModel.liveStartTime, updateEstimatedChargesObserver)
        estimatedCharges.addSource(scheduleBookingViewModel.liveEndTime, updateEstimatedChargesObserver)

        // The calendar yields a LocalDate directly, so unlike the date picker no UTC conversion is
        // needed. The remaining steps match the picker's listener.
        singleVinScheduleBooking_calendar?.addDateSelectionListener { selectedDateRange ->
            val newDate = selectedDateRange.start

            liveDate += newDate

            singleVinScheduleBooking_calendar.apply {
                clearSelections()
                addSelection(newDate..newDate, ClutchCalendarView.SelectionStyle.Primary)
            }

            updateDateString()

            val errorStringResId = scheduleBookingViewModel.getErrorMessageIfInvalidTime(
                scheduleBookingViewModel.liveStartTime.value?.withDate(newDate)?.withSecondOfMinute(0)?.withMillisOfSecond(0))

            if (errorStringResId != null) {
                scheduleBookingViewModel.liveStartTime += null
            }
        }

        watch(scheduleBookingViewModel.validBookingTimes) { validBookingTimes ->
            val sortedHours = scheduleBookingViewModel.sortedValidBookingTimes

            // The predicate captures the sorted hours from the time of this emission. The emitted
            // value itself is not read.
            singleVinScheduleBooking_calendar?.isOperationsOpenOnDay = { date: LocalDate ->
                scheduleBookingViewModel.getHoursForDay(date, sortedHours) != null
            }
        }

        // Clear the start time when it is not valid on the earliest selected date
        watch(scheduleBookingViewModel.liveStartTime.filterNulls()) { startTime ->
            val selectedDateRange = singleVinScheduleBooking_calendar.selectedDates.firstOrNull()
            // Nulls sort last, so index 0 is null only when both ends are null. For a range from
            // day 10 back to day 8 it picks day 8.
            val earliestPossibleDate = listOf(selectedDateRange?.start, selectedDateRange?.endInclusive).sortedWith(nullsLast(naturalOrder()))[0]

            if (earliestPossibleDate != null) {
                val resetTime = startTime.withDate(earliestPossibleDate).withSecondOfMinute(0).withMillisOfSecond(0)

                val errorMessage = scheduleBookingViewModel.getErrorMessageIfInvalidTime(resetTime)

                if (errorMessage != null) {
                    // The error carries a string resource id plus an argument that fills its
                    // format placeholder.
                    val (errorStringResId, errorArgument) = errorMessage
                    singleVinScheduleBooking_calendar.snackbar(formattedStrings[errorStringResId](errorArgument))

                    scheduleBookingViewModel.liveStartTime += null
                }
            }
        }

        // Setup day field
        singleVinScheduleBooking_day.setUpRequiredField(null)

        // Setup location field
        singleVinScheduleBooking_location.setUpRequiredField(null)

        // Setup time field
        singleVinScheduleBooking_time.setUpRequiredField(null)

        // Setup button
        fragmentBottomView?.bottomView_button?.text = strings[R.string.single_vin_schedule_booking_button]
        fragmentBottomView?.bottomView_button.onClick { scheduleBooking() }

        // Setup date picker
        singleVinScheduleBooking_day.apply {
            // Both a click and gaining focus open the picker.
            editText.onClick { showDayPicker() }
            editText?.onFocusChange { _, hasFocus ->
                if (hasFocus) showDayPicker()
            }
        }

        // Setup time pickers
        singleVinScheduleBooking_time.apply {
            editText?.onClick { scheduleBookingViewModel.showTimePicker(context) }
            editText?.onFocusChange { view, hasFocus ->
                if (hasFocus) scheduleBookingViewModel.showTimePicker(view.context)
            }
        }

        // The time field shows whatever the mediator holds, including null after the start time is
        // cleared.
        singleVinScheduleBooking_time.bindTo(liveNewBookingTimeWindow)

        // Setup location
        singleVinScheduleBooking_location.apply {
            bindTo(scheduleBookingViewModel.liveNewBookingLocationName)
        }

        // The first value hides the plain location field and shows the card in its place; nothing
        // in this method switches them back.
        watch(scheduleBookingViewModel.liveNewBookingLocationName) { planName, location ->
            singleVinScheduleBooking_location.gone()
            singleVinScheduleBooking_locationCardView.visible()

            singleVinScheduleBooking_locationCardViewPlanName.setTextOrGone(planName)
            singleVinScheduleBooking_locationCardViewLocation.setTextOrGone(location)
        }

        singleVinScheduleBooking_location.apply {
            editText.onClick { showLocationBeginPicker() }
            editText?.onFocusChange { _, hasFocus ->
                if (hasFocus) showLocationBeginPicker()
            }
        }

        // Tapping the card reopens the address search so the location can be changed.
        singleVinScheduleBooking_locationCardView.onClick { showLocationBeginPicker() }

        // The search modal reports the saved address through this activity-scoped object. The
        // message argument is ignored.
        activityViewModels<RegistrationAppInjectionViewModel>().value.searchAddress = object : SearchAddressInjection {
            override fun onAddressSaved(bookingAddress: BookingAddress, message: String?) {
                scheduleBookingViewModel.liveLocation += bookingAddress
            }
        }

        watch(liveDate) {
            // A time can only be chosen once a day exists, because the window is built from both.
            singleVinScheduleBooking_time?.isEnabled = it != null
        }

        watch(estimatedCharges) {
            // The schedule button is usable only while an estimate is held.
            fragmentBottomView?.bottomView_button?.isEnabled = it != null
        }
    }
}
