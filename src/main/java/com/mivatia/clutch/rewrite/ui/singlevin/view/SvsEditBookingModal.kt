/*
 * Lets the user change the date, time and location of the booking passed in the navigation args,
 * then submits the change. The chosen date, time and location live in
 * SvsEditBookingModalViewModel's live fields. The calendar view, a material date picker, a time
 * picker dialog and an address search modal each write into those fields, and watchers react to
 * the changes. A time is rechecked whenever it is set and cleared with a snackbar if it is
 * invalid. The bottom button is enabled from allDataIsPresent and calls updateBooking, navigating
 * up on success.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.view

import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.distinctUntilChanged
import androidx.navigation.fragment.navArgs
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.ui.BaseClientBottomSheetDialog
import com.mivatia.clutch.rewrite.ui.customview.ClutchCalendarView
import com.mivatia.clutch.rewrite.ui.main.MainActivity
import com.mivatia.clutch.rewrite.util.HoursOfOperationDateValidator
import com.mivatia.clutch.rewrite.util.getOopsSomethingWentWrongPleaseTryAgain
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.clutch.util.extension.setTimeZoneToRooftop
import com.mivatia.clutch.util.extension.setTimeZoneToRooftopReq
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.model.BookingAddress
import com.mivatia.registration.ui.misc.injection.RegistrationAppInjectionViewModel
import com.mivatia.registration.ui.misc.injection.SearchAddressInjection
import com.mivatia.registration.ui.misc.searchaddress.SearchAddressModalArgs
import com.mivatia.registration.util.extensions.launchSearchAddressModal
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.util.extensions.attrs
import com.mivatia.shared.util.extensions.filterNulls
import com.mivatia.shared.util.extensions.formatTimeShort
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.orElse
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.standard
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.text
import com.mivatia.shared.util.extensions.toDateFormat
import com.mivatia.shared.util.extensions.visible
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import java.util.Locale
import kotlinx.android.synthetic.main.modal_single_vin_edit_booking.*
import org.jetbrains.anko.sdk25.coroutines.onFocusChange
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.joda.time.ReadablePartial

class SvsEditBookingModal: BaseClientBottomSheetDialog(R.layout.modal_single_vin_edit_booking)
{
	/**
	 * The booking in these args supplies the starting location and bookingStart, and is passed
	 * unchanged to updateBooking.
	 */
	private val args by navArgs<SvsEditBookingModalArgs>()
	private val svsEditViewModel by viewModels<SvsEditBookingModalViewModel>()

	private fun showDayPicker()
	{
		// The material date picker works with UTC milliseconds
		val currentSelectedDates = singleVinEditBooking_calendar.selectedDates.firstOrNull()?.start?.toDateTimeAtStartOfDay(DateTimeZone.UTC)

		// The theme falls back to 0 when the attribute has no data; selectable days are limited by
		// a validator built from sortedValidBookingTimes.
		val picker: MaterialDatePicker<Long> = MaterialDatePicker.Builder.datePicker()
			.setTheme(attrs[R.attr.materialCalendarTheme].data.orElse(0))
			.setSelection(currentSelectedDates?.millis)
			.setCalendarConstraints(
				CalendarConstraints.Builder()
					.standard(currentSelectedDates?.millis)
					.setValidator(HoursOfOperationDateValidator(svsEditViewModel.sortedValidBookingTimes))
					.build())
			.build()

		// The picker returns UTC midnight millis, so building the LocalDate in UTC gives back the
		// exact day the user tapped, whatever the device's zone.
		picker.addOnPositiveButtonClickListener { millis ->
			launch {
				val time = svsEditViewModel.time
				val day = LocalDate(millis, DateTimeZone.UTC)

				// An existing time is checked against the new day; if invalid it is cleared with a
				// message, but the new date is still applied below.
				if (time != null)
				{
					val start = day.toDateTime(time)
					svsEditViewModel.getErrorMessageIfInvalidTime(start)?.run {
						singleVinEditBooking_calendar.snackbar(formattedStrings[first](second))
						svsEditViewModel.liveTime += null
					}
				}

				svsEditViewModel.liveDate += day
				singleVinEditBooking_calendar.clearSelections()
				// The calendar selection is replaced with a single-day range so it mirrors the
				// picked day.
				singleVinEditBooking_calendar.addSelection(day..day, ClutchCalendarView.SelectionStyle.Primary)
				updateDateStrings()
			}
		}

		picker.show(childFragmentManager, null)
	}

	private fun showTimePicker()
	{
		// The end time is start plus bookingLength, and both must fit inside that day's hours; for
		// example with hours 9:00–17:00 and a 60-minute booking, 16:30 ends at 17:30, so the
		// message asks for a time before 16:00.
		TimePickerDialog(context, { v, hourOfDay, minute ->
			val time = LocalTime(hourOfDay, minute)
			val date = svsEditViewModel.date
			val startTime = date?.toDateTime(time) ?: return@TimePickerDialog singleVinEditBooking_calendar.snackbar(getOopsSomethingWentWrongPleaseTryAgain(context))
			val endTime = svsEditViewModel.date?.toDateTime(time.plusMinutes(svsEditViewModel.bookingLength)) ?: return@TimePickerDialog singleVinEditBooking_calendar.snackbar(getOopsSomethingWentWrongPleaseTryAgain(context))
			// A missing date or no hours for the day both show the generic error instead of
			// setting a time.
			val day = svsEditViewModel.getHoursForDay(startTime.toLocalDate()) ?: return@TimePickerDialog singleVinEditBooking_calendar.snackbar(getOopsSomethingWentWrongPleaseTryAgain(context))
			val bus = when
			{
				// Opening time is checked first, so a time failing both checks only reports the
				// "after" message.
				day.open > startTime -> R.string.please_choose_a_time_after_x to day.open
				day.close < endTime -> R.string.please_choose_a_time_before_x to day.close.minusMinutes(svsEditViewModel.bookingLength)
				else -> null
			}

			if (bus != null)
			{
				singleVinEditBooking_calendar.snackbar(formattedStrings[bus.first](bus.second.setTimeZoneToRooftopReq().formatTimeShort()))
			}
			else svsEditViewModel.liveTime += time
		}, svsEditViewModel
			.time
			?.hourOfDay ?: DateTime.now().setTimeZoneToRooftopReq().hourOfDay + 1, svsEditViewModel
			.time
			?.minuteOfHour ?: 0, DateFormat.is24HourFormat(context)).show()
	}

	/**
	 * The chosen address comes back through the SearchAddressInjection registered in
	 * onViewCreated, not through a return value; the country falls back to the device locale's
	 * country when no rooftop is set.
	 */
	private fun showLocationPicker()
	{
		(context ?: return).launchSearchAddressModal(SearchAddressModalArgs(productType = ProductType.SINGLE_VIN_SUBSCRIPTION, isLoggedIn = ClientPreferences.isLoggedIn, country = ClientPreferences.rooftop?.rooftopCountry ?: Locale.getDefault().country))
	}

	/**
	 * The day field uses the "EMMMd" skeleton, and the time field stays disabled until a date
	 * exists.
	 */
	private fun updateDateStrings()
	{
		singleVinEditBooking_day.text = svsEditViewModel.date?.toString("EMMMd".toDateFormat())
		singleVinEditBooking_time?.isEnabled = svsEditViewModel.date != null
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)

		viewModel.locations.refreshDataAsync()

		val startLocation = args.booking.startLocation
		// bookingStart is moved to the rooftop zone before being split, so the fields show the
		// rooftop's local date and time.
		val beginNewDate = args.booking.bookingStart?.setTimeZoneToRooftop()?.toLocalDate()
		val beginNewTime = args.booking.bookingStart?.setTimeZoneToRooftop()?.toLocalTime()

		singleVinEditBooking_calendar.clearSelections()
		beginNewDate?.run {
			singleVinEditBooking_calendar.addSelection(this..this, ClutchCalendarView.SelectionStyle.Primary)
		}
		svsEditViewModel.liveTime += beginNewTime
		svsEditViewModel.liveDate += beginNewDate
		svsEditViewModel.liveLocation += startLocation
		updateDateStrings()

		// Runs only for non-null times, so clearing the time here does not retrigger it. Nulls
		// sort last, so the earlier real endpoint of the first selection is used as the date.
		watch(svsEditViewModel.liveTime.filterNulls()) {
			val selectedDate = singleVinEditBooking_calendar.selectedDates.firstOrNull().let { range -> listOf(range?.start, range?.endInclusive) }.sortedWith(nullsLast<ReadablePartial>())[0]
			val overlapError = svsEditViewModel.getErrorMessageIfInvalidTime(selectedDate?.toDateTime(it))

			if (overlapError != null)
			{
				singleVinEditBooking_calendar.snackbar(formattedStrings[overlapError.first](overlapError.second))
				svsEditViewModel.liveTime += null
			}
		}

		// A date chosen on the calendar stores the range start as the booking date.
		singleVinEditBooking_calendar.addDateSelectionListener {
			svsEditViewModel.liveDate += it.start
			updateDateStrings()
		}

		singleVinEditBooking_calendar.addFirstSelectedDateListener { updateDateStrings() }

		// Each time valid booking times arrive, the calendar's open-day predicate is rebuilt
		// around the sorted hours captured at that moment.
		watch(svsEditViewModel.validBookingTimes) {
			svsEditViewModel.sortedValidBookingTimes.also { hours ->
				singleVinEditBooking_calendar?.isOperationsOpenOnDay = {
					svsEditViewModel.getHoursForDay(it, hours) != null
				}
			}
		}

		// Focus and click both open the picker, so the field acts as a button rather than a text
		// input.
		singleVinEditBooking_day.apply {
			editText?.onFocusChange { _, hasFocus ->
				if (hasFocus)
				{
					showDayPicker()
				}
			}
			editText.onClick { showDayPicker() }
		}

		singleVinEditBooking_time.apply {
			editText?.onFocusChange { _, hasFocus ->
				if (hasFocus)
				{
					showTimePicker()
				}
			}
			editText?.onClick { showTimePicker() }
		}

		singleVinEditBooking_time.bindTo(svsEditViewModel.liveNewBookingTime)

		// The card replaces the text field only when both plan and location names are non-empty;
		// nothing switches it back otherwise.
		watch(svsEditViewModel.liveNewBookingLocationName) { plan, loc ->
			if (plan.isNotNullOrEmpty() && loc.isNotNullOrEmpty())
			{
				singleVinEditBooking_location.gone()
				singleVinEditBooking_locationCardView.visible()
				singleVinEditBooking_locationCardViewPlanName.setTextOrGone(plan)
				singleVinEditBooking_locationCardViewLocation.setTextOrGone(loc)
			}
		}

		// distinctUntilChanged keeps the field from being rebound when the same name is emitted
		// again.
		singleVinEditBooking_location.bindTo(svsEditViewModel.liveNewBookingLocationName.distinctUntilChanged())

		singleVinEditBooking_location.apply {
			editText?.onFocusChange { _, hasFocus ->
				if (hasFocus)
				{
					showLocationPicker()
				}
			}
			editText.onClick { showLocationPicker() }
		}
		singleVinEditBooking_locationCardView.onClick { showLocationPicker() }

		// The callback is stored on an activity-scoped view model so the search modal can reach
		// it; only the address is kept and planName is ignored.
		activityViewModels<RegistrationAppInjectionViewModel>().value.searchAddress = object: SearchAddressInjection
		{
			override fun onAddressSaved(bookingAddress: BookingAddress, planName: String?)
			{
				svsEditViewModel.liveLocation += bookingAddress
			}
		}

		bottomButtonWrapper.visible()
		bottomButton.setTextOrGone(strings[R.string.single_vin_edit_booking_cta])
		bottomButton.onClick {
			launch {
				// The flag is set for the duration of the request and reset after either outcome.
				bottomButtonActivity = true
				svsEditViewModel.updateBooking(args.booking)
					.onSuccess {
						(activity?.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.snackbar(R.string.scheduled_successfully)
						viewModel.refreshBookingRelatedRemoteData()
						navController.navigateUp()
						(activity as? MainActivity)?.refreshData()
					}
					.onFailureWithMessage {
						singleVinEditBooking_root.snackbar(it ?: getOopsSomethingWentWrongPleaseTryAgain(context))
					}
				bottomButtonActivity = false
			}
		}
		// The button follows allDataIsPresent; null values are filtered out, so the last known
		// state stays in place.
		watch(svsEditViewModel.allDataIsPresent.filterNulls()) { enabled -> bottomButton?.isEnabled = enabled }
	}

	override val logTag: String = ""
}
