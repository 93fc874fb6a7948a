/*
 * Home screen that fills a welcome header and a card list from the shared view model.
 * onActivityCreated pads the header below the status bar and wires the help, rooftop-change and
 * debug-only long-press actions. It then watches homeCards: a success fills the greeting, rooftop
 * name, pin button and card adapter, and a failure hides the empty-state view and shows a
 * snackbar. onRefresh reloads account info and then booking-related remote data.
 */
package com.mivatia.clutch.rewrite.ui.home

import android.animation.LayoutTransition
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.distinctUntilChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivatia.clutch.MainNavGraphDirections
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.network.SecurePersistentCookieJar
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.clutch.rewrite.ui.card.CardAdapter
import com.mivatia.clutch.rewrite.ui.card.CardName
import com.mivatia.clutch.rewrite.util.getOopsSomethingWentWrongPleaseTryAgainLater
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.ui.customview.RecyclerViewEmptyStateController
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.extensions.debugOnly
import com.mivatia.shared.util.extensions.filterNulls
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.onLongClick
import com.mivatia.shared.util.extensions.orElse
import com.mivatia.shared.util.extensions.setPadding
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.visible
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class HomeFragment : BaseMainFragment(R.layout.fragment_home), BaseMainFragment.RefreshableFragment {
    override val logTag = "Home"

    /**
     * Built lazily, so navController is read on first use inside onActivityCreated rather than
     * when the fragment is constructed.
     */
    private val cardAdapter by lazy {
        CardAdapter(navController)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // adjust (bump) the header padding to not overlap the status bar (allow it to show through)
        viewModel.topToBottomInsetPair.filterNulls().watch { top, _ ->
            requireView().findViewById<ConstraintLayout>(R.id.home_welcomeHeaderRoot)
                .setPadding(top = top)
        }

        // handle help button tap
        requireView().findViewById<ExtendedFloatingActionButton>(R.id.welcomeHeader_helpButton)
            .onClick {
                Logger.track("HomeTappedHelpButton", "isLoggedIn" to ClientPreferences.isLoggedIn)

                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. A logged-in user gets the concierge phone and a logged-out user gets the
                // sales phone; either is null when no rooftop is stored. normalizeNumber strips
                // formatting, so "(555) 123-4567" becomes "5551234567".
                Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.fromParts("tel",
                        PhoneNumberUtils.normalizeNumber(
                            if (ClientPreferences.isLoggedIn)
                                ClientPreferences.rooftop?.conciergePhone
                            else
                                ClientPreferences.rooftop?.salesPhone
                        ), null)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(this)
                }
            }

        // animate size changes within the welcome header
        requireView().findViewById<ViewGroup>(R.id.home_welcomeHeaderRoot)
            .apply {
                // CHANGING animates header resizes, such as when the greeting or rooftop name
                // appears or is hidden.
                layoutTransition = LayoutTransition().apply {
                    enableTransitionType(LayoutTransition.CHANGING)
                }
            }

        // Long-press resets to a logged-out state. It clears the stored rooftop, registration data
        // and cookies before navigating to the landing activity. finishAffinity then closes this
        // task's activities, so Back cannot return to Home.
        context.debugOnly {
            // handle long-press of help button for quick un-log-in access for debug
            requireView().findViewById<ExtendedFloatingActionButton>(R.id.welcomeHeader_helpButton)
                .onLongClick {
                    ClientPreferences.rooftop = null
                    RegistrationDataStore.Registration.clearData()
                    SecurePersistentCookieJar.clear()
                    navController.navigateSafely(
                        HomeFragmentDirections.actionGlobalLandingActivity()
                    )
                    activity?.finishAffinity()
                }
        }

        // handle tap on pin icon to change rooftop
        requireView().findViewById<MaterialButton>(R.id.welcomeHeader_locationPin)
            .onClick {
                // Sends the user back to postal code entry in the landing activity so they can
                // pick a different rooftop.
                Logger.track("HomeTappedChangeRooftop")
                navController.navigateSafely(
                    MainNavGraphDirections.actionGlobalLandingActivity(R.id.postalCodeEntryFragment)
                )
            }

        requireView().findViewById<RecyclerView>(R.id.home_cards)
            .apply {
                layoutManager = LinearLayoutManager(this@HomeFragment.context)
                adapter = cardAdapter
            }

        // distinctUntilChanged skips repeated equal responses, so the header and list are not
        // rebound needlessly. The empty-state controller is shown again on every new response.
        viewModel.homeCards.distinctUntilChanged().watch { cardsResponse ->
            requireView().findViewById<RecyclerViewEmptyStateController>(R.id.home_cardsEmptyStateController).visible()
            viewLifecycleOwner.lifecycleScope.launch {
                cardsResponse.onSuccess { cards ->
                    if (cards.isNullOrEmpty()) {
                        // An empty or null card list asks for fresh booking data, and the header
                        // and adapter are still updated below.
                        viewModel.refreshBookingRelatedRemoteData()
                    }
                    // Picks the rooftop label in this order: the consumer display name if set;
                    // otherwise name and city joined, so "North" and "Springfield" give "North,
                    // Springfield"; otherwise the name alone. The name alone may be null, which
                    // hides the text view.
                    val rooftopDisplayName = ClientPreferences.rooftop?.run {
                        if (alternateNames.consumerDisplayName.isNotNullOrEmpty()) {
                            alternateNames.consumerDisplayName
                        } else {
                            if (name.isNotNullOrEmpty() && cityName.isNotNullOrEmpty()) {
                                "$name, $cityName"
                            } else {
                                name
                            }
                        }
                    }
                    // The greeting text comes from the Welcome card's label. If there is no such
                    // card, the greeting view is hidden.
                    val welcomeCard = cards?.firstOrNull { it.name == CardName.Welcome }
                    requireView().findViewById<TextView>(R.id.welcomeHeader_greetingText).setTextOrGone(welcomeCard?.label)
                    requireView().findViewById<TextView>(R.id.welcomeHeader_rooftopName).setTextOrGone(rooftopDisplayName)
                    requireView().findViewById<MaterialButton>(R.id.welcomeHeader_locationPin)
                        .visible(rooftopDisplayName.isNotNullOrEmpty() && !ClientPreferences.isLoggedIn)
                    // orEmpty makes a null list clear the adapter instead of skipping the update.
                    cardAdapter.setCards(cards.orEmpty().toMutableList())
                }.onFailureWithMessage { message ->
                    requireView().findViewById<RecyclerViewEmptyStateController>(R.id.home_cardsEmptyStateController).gone()
                    // Sets each header view's current text on itself, so a view whose text is
                    // empty gets hidden and a view that has text keeps it.
                    requireView().findViewById<TextView>(R.id.welcomeHeader_greetingText).apply { setTextOrGone(text) }
                    requireView().findViewById<TextView>(R.id.welcomeHeader_rooftopName).apply { setTextOrGone(text) }
                    // Shows the failure message, or a generic "try again later" text when orElse
                    // falls back.
                    requireView().findViewById<LinearLayout>(R.id.home_root).snackbar(message.orElse(getOopsSomethingWentWrongPleaseTryAgainLater(context)))
                }
            }
        }
    }

    /**
     * The two refreshes run one after the other: booking data is requested only after the account
     * info refresh returns.
     */
    override suspend fun onRefresh() {
        viewModel.accountInfo.refreshData()
        viewModel.refreshBookingRelatedRemoteData()
    }
}
