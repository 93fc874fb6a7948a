/*
 * Shows a user's past bookings in a ViewPager2 whose pages are an all-bookings list and, when any
 * exist, a list of unrated subscription bookings. Bookings are fetched on a background coroutine.
 * Back on the UI side, the fragment attaches or detaches the main activity's tab layout, hands the
 * page lists to the pager adapter and clears the app-bar progress. Each page is a RecyclerView of
 * booking rows, and tapping a subscription row opens the rating screen. The pager's height is
 * sized to the main scroll view minus the bottom inset and is recomputed whenever the main tab
 * layout lays out again.
 */
package com.mivatia.clutch.rewrite.ui.account.history

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.PastBooking
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.BKG
import com.mivatia.shared.util.UI
import com.mivatia.shared.util.rangeTo
import com.mivatia.shared.util.suspendWithMinTime
import com.mivatia.shared.util.extensions.addDividers
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.nullIfEmpty
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.orElse
import com.mivatia.shared.util.extensions.postApply
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.visible
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PastBookingsFragment : BaseMainFragment(R.layout.fragment_past_bookings), BaseMainFragment.RefreshableFragment {

    override val logTag: String = "FlipHistoryView"

    private val pastBookingsViewPagerAdapter by genericAdapter { PastBookingsPageViewHolder(it) }

    /**
     * Appearing or hiding tabs change the space left for the pager, so each layout pass of the
     * main tab layout resizes it. The listener is added in onViewCreated and removed in
     * onDestroyView.
     */
    private val mainTabLayoutChangeListener = View.OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
        updateViewPagerHeight()
    }

    /**
     * Returns the launched Job so onRefresh can wait for both the fetch and the UI update.
     */
    private fun updatePastBookings() = GlobalScope.launch(BKG) {
        // A null result becomes an empty list, which still yields one empty all-bookings page.
        val pastBookings = suspendWithMinTime { ClutchService.getPastBookings() } ?: listOf()
        // Only unrated subscription bookings count, the same rows that the row view holder makes
        // tappable for rating.
        val unratedPastBookings = pastBookings.filter { it.bookingRating == null }.filter { it.product == ProductType.SUBSCRIPTION }
        UI.rangeTo {
            // The view can be destroyed during the fetch. Progress is still cleared, and the
            // requireView calls below are skipped, because they would throw.
            if (view == null) { showAppBarProgress(false); return@rangeTo }
            if (unratedPastBookings.isEmpty()) {
                // With nothing unrated there is only one page, so no tabs are shown.
                tearDownWithMainActivityTabLayout(requireView().findViewById<ViewPager2>(R.id.pastBookings_viewPager))
            } else {
                setUpWithMainActivityTabLayout(requireView().findViewById<ViewPager2>(R.id.pastBookings_viewPager)) { tab, index ->
                    tab.text = when (index) {
                        // Tab indexes follow the page order built below: all bookings first,
                        // unrated second.
                        0 -> strings[R.string.all_bookings]
                        1 -> strings[R.string.unrated]
                        else -> null
                    }
                }
            }

            // nullIfEmpty plus listOfNotNull drops an empty unrated list. For example, 3 bookings
            // with 1 unrated subscription give 2 pages, while 3 bookings with 0 unrated give 1
            // page.
            requireView().findViewById<ViewPager2>(R.id.pastBookings_viewPager)?.post {
                pastBookingsViewPagerAdapter.setItems(
                    listOfNotNull(
                        pastBookings,
                        unratedPastBookings.nullIfEmpty()
                    ).toList()
                )
            }

            showAppBarProgress(false)
        }
    }

    private fun updateViewPagerHeight() {
        requireView().findViewById<ViewPager2>(R.id.pastBookings_viewPager).postApply {
            val layoutParams = this.layoutParams
            val view = mainActivity?.findViewById<NestedScrollView>(R.id.main_scrollView)
            if (view != null) {
                if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
                    // The height is the scroll view's height minus the second inset value, or 0
                    // when there is none. For example, 2000 - 120 gives 1880.
                    layoutParams.height = view.measuredHeight - viewModel.topToBottomInsetPair.value?.second.orElse(0)
                } else {
                    // Size the pager once the scroll view has been laid out
                    view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            v: View,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                        ) {
                            // The listener removes itself, so the size is applied once, on the
                            // first layout.
                            v.removeOnLayoutChangeListener(this)
                            layoutParams.height = v.measuredHeight - viewModel.topToBottomInsetPair.value?.second.orElse(0)
                        }
                    })
                }
            }
            // Assigning the params back requests a layout, so the new height takes effect.
            this.layoutParams = layoutParams
        }
    }

    override suspend fun onRefresh() {
        // Joining makes a pull-to-refresh last until the data is shown.
        updatePastBookings().join()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tab layout changes also resize the pager, not just the first layout.
        mainTabLayout?.addOnLayoutChangeListener(mainTabLayoutChangeListener)

        requireView().findViewById<ViewPager2>(R.id.pastBookings_viewPager).run {
            adapter = pastBookingsViewPagerAdapter
        }

        // The progress shown here is cleared when updatePastBookings finishes on the UI side,
        // whether or not the view still exists.
        showAppBarProgress()
        updatePastBookings()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Keeps the main activity's tab layout from calling into this fragment after its view is
        // gone.
        mainTabLayout?.removeOnLayoutChangeListener(mainTabLayoutChangeListener)
    }

    private inner class PastBookingsPageViewHolder(parent: ViewGroup) : BaseViewHolder<List<PastBooking>>(parent, R.layout.past_bookings_view_pager_page) {

        private val pastBookingsAdapter by genericAdapter { PastBookingRowViewHolder(it) }

        init {
            itemView.findViewById<RecyclerView>(R.id.pastBookingsPage_recyclerView).run {
                layoutManager = LinearLayoutManager(this@PastBookingsPageViewHolder.context)
                adapter = pastBookingsAdapter
                // Lets the inner list scroll together with the main activity's nested scroll view.
                isNestedScrollingEnabled = true
                addDividers()
            }
        }

        override fun bind(data: List<PastBooking>) {
            // toList gives the adapter its own copy of the page's bookings.
            pastBookingsAdapter.setItems(data.toList())
        }

    }

    private inner class PastBookingRowViewHolder(parent: ViewGroup) : BaseViewHolder<PastBooking>(parent, R.layout.past_booking_row) {

        override fun bind(data: PastBooking) {
            itemView.findViewById<TextView>(R.id.pastBookingRow_vehicleDescription).setTextOrGone(data.vehicleDescription)
            itemView.findViewById<TextView>(R.id.pastBookingRow_dates).setTextOrGone(data.getDateRangeAsString(context))
            itemView.findViewById<TextView>(R.id.pastBookingRow_templateName).setTextOrGone(data.bookingTemplateName)
            itemView.findViewById<RatingBar>(R.id.pastBookingRow_ratingBar).run {
                // An unrated booking shows zero stars.
                rating = data.bookingRating?.rating.orElse(0).toFloat()
                visible(data.product == ProductType.SUBSCRIPTION)
            }

            // Rows are recycled, so both branches set clickability explicitly. The else branch
            // clears a listener left over from an earlier subscription binding.
            if (data.product == ProductType.SUBSCRIPTION) {
                itemView.isFocusable = true
                itemView.isClickable = true
                itemView.onClick {
                    // Any exception thrown while navigating is caught and dropped, so a failed
                    // navigation does not crash the tap.
                    navController.runCatching {
                        navigateSafely(
                            PastBookingsFragmentDirections.actionNavigationPastBookingsToRatePastBookingFragment(
                            data
                        )
                    )
                    }
                }
            } else {
                itemView.setOnClickListener(null)
                itemView.isFocusable = false
                itemView.isClickable = false
            }
        }

    }

}
