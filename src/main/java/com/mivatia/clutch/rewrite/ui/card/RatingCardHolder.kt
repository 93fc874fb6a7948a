/*
 * Shows a card's title, detail text and icon, falling back to a placeholder drawable when the
 * image URL is empty, and turns its rating bar into a way to rate a past booking. Binding loads
 * the past bookings on the IO dispatcher, taking at least a minimum time, then switches to the UI
 * dispatcher to attach a rating listener. A tap finds the booking whose id matches the card's
 * linkId, stores the rating on it and opens the rate-past-bookings screen, or shows an error
 * snackbar when no booking matches.
 */
package com.mivatia.clutch.rewrite.ui.card

import android.content.Context
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.navigation.NavController
import com.mivatia.clutch.MainNavGraphDirections
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.BookingRating
import com.mivatia.clutch.rewrite.data.models.Card
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.shared.util.IO
import com.mivatia.shared.util.UI
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.loadRemoteImage
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.suspendWithMinTime
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RatingCardHolder<T : Card>(context: Context, navController: NavController) : ClutchCardViewHolder<T>(context, navController, 0) {

    /**
     * The card from the latest bind; the UI step compares against it by identity, so a fetch
     * started for an earlier card never attaches its listener once the holder has been rebound.
     */
    private var boundData: T? = null

    init {
        cardView.run {
            inflateCustomView(R.layout.rating_card_view)
            strokeWidth = 0
            setPadding(0, 0, 0, 0)
        }
    }

    override fun bind(data: T) {
        cardView.title = data.title
        cardView.findViewById<TextView>(R.id.ratingCard_recipeTitle).setTextOrGone(data.textDetail)
        if(data.imageUrl.isNotNullOrEmpty())
            cardView.findViewById<ImageView>(R.id.ratingCard_icon).loadRemoteImage(data.imageUrl)
        else
            cardView.findViewById<ImageView>(R.id.ratingCard_icon).setImageResource(R.drawable.empty_plan)

        boundData = data
        // Removes the earlier card's listener, so until the new fetch finishes, taps on the bar
        // don't act on stale data.
        cardView.findViewById<RatingBar>(R.id.ratingCard_fitRating).onRatingBarChangeListener = null

        GlobalScope.launch(IO) {
            // A null result becomes an empty list, so any later positive tap ends in the snackbar.
            val pastBookings = suspendWithMinTime { ClutchService.getPastBookings() } ?: emptyList()
            GlobalScope.launch(UI) {
                if(boundData !== data) return@launch
                cardView.findViewById<RatingBar>(R.id.ratingCard_fitRating).run {
                        onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, rating, _ ->
                            if(rating <= 0) return@OnRatingBarChangeListener
                            ratingBar.postDelayed({ runCatching { ratingBar.rating = 0f } }, 500L) //Reset the bar shortly after the tap
                            val booking = pastBookings.find { it.bookingId == data.linkId }
                            if(booking != null) {
                                // The rating is cut down to an Int, so 3.5 stars becomes 3; the
                                // booking object in the captured list is changed in place on each
                                // tap.
                                booking.bookingRating = BookingRating(fitRating = rating.toInt())
                                navController.navigateSafely(
                                    MainNavGraphDirections.actionGlobalRatePastBookings(booking)
                                )
                            } else {
                                cardView.findViewById<RatingBar>(R.id.ratingCard_fitRating).snackbar(R.string.oops_something_went_wrong_please_try_again)
                            }
                        }
                }
            }
        }
    }
}
