/*
 * Shows the user's upcoming bookings as a vertical list of cards and marks each booking's date
 * span on a calendar. onRefresh asks the view model's upcomingBookings source to reload its data.
 * onViewCreated sets up the list and then watches that source. Each new list it receives updates
 * the header label, replaces the adapter's items, and rebuilds the calendar from scratch. A
 * booking that has no start or end time still appears in the list but is left off the calendar.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.BookingStatus
import com.mivatia.clutch.rewrite.data.models.MvsBooking
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.clutch.rewrite.ui.customview.ClutchCalendarView
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.extensions.orEmptyList
import com.mivatia.shared.util.extensions.strings
import kotlinx.android.synthetic.main.fragment_bookings.*

class BookingsFragment : BaseMainFragment(R.layout.fragment_bookings), BaseMainFragment.RefreshableFragment {
    override val logTag: String = "TabBookings"

    // The adapter is created through a delegate; each card holder gets the lambda argument's
    // context and the fragment's navController, so cards can navigate on their own.
    private val bookingCardAdapter by genericAdapter<BookingCardHolder, MvsBooking> {
        BookingCardHolder(it.context, navController)
    }

    override suspend fun onRefresh() {
        viewModel.upcomingBookings.refreshData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bookings_upcomingBookings.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )

        bookings_upcomingBookings.adapter = bookingCardAdapter

        viewModel.upcomingBookings.orEmptyList().watch { upcomingBookings ->
            bookings_upcomingBookingsLabel.text = if (upcomingBookings.isEmpty()) {
                context.strings[R.string.no_upcoming_bookings]
            } else {
                context.strings[R.string.upcoming_bookings]
            }
            // A fresh mutable copy is handed to the adapter on every emission, replacing the
            // previous items rather than appending.
            bookingCardAdapter.setItems(upcomingBookings.toMutableList())

            // Clearing first matters because addSelection below only adds, so without it ranges
            // from earlier emissions would stay on the calendar.
            bookings_calendar.clearSelections()
            // Mark each booking's date range (in the rooftop timezone) on the calendar
            upcomingBookings.filterNot { it.bookingWindowStartMs == null }
                .mapNotNull { booking ->
                    booking.bookingWindowStartMs?.withZone(ClientPreferences.rooftopTimezone)?.toLocalDate()
                        ?.let { start ->
                            booking.bookingWindowEndMs?.withZone(ClientPreferences.rooftopTimezone)?.toLocalDate()
                                ?.let { end ->
                                    booking to start..end
                                }
                        }
                }
                .map {
                    // A booking with status Requested that spans day 3 to day 5 becomes the range
                    // 3..5 drawn Deemphasized; any other status draws the same range as Primary.
                    it.second to if (it.first.bookingStatus == BookingStatus.Requested) {
                        ClutchCalendarView.SelectionStyle.Deemphasized
                    } else {
                        ClutchCalendarView.SelectionStyle.Primary
                    }
                }.forEach { calendarSelection ->
                    bookings_calendar.addSelection(
                        calendarSelection.first,
                        calendarSelection.second,
                    )
                }
        }
    }
}
