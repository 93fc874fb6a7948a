/*
 * Shows the account screen's navigation menu and handles taps on its items. On each resume it
 * records the login state with track, then rebuilds the menu from the logged-in or logged-out
 * resource, so the items follow ClientPreferences.isLoggedIn after the user returns from logging
 * in or out. onViewCreated installs a single item listener. Log-in opens the landing activity at
 * the login fragment, log-out asks for confirmation first, and any other item id is treated as a
 * navigation destination. When the handler reports true, the nav view gives haptic feedback.
 */
package com.mivatia.clutch.rewrite.ui.account

import android.os.Bundle
import android.view.MenuInflater
import android.view.View
import com.mivatia.clutch.MainNavGraphDirections
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.registration.util.extensions.defaultNavOptions
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.shared.util.BKG
import com.mivatia.shared.util.UI
import com.mivatia.shared.util.rangeTo
import com.mivatia.shared.util.extensions.alert
import com.mivatia.shared.util.extensions.hapticFeedback
import com.mivatia.shared.util.extensions.noButton
import com.mivatia.shared.util.extensions.primaryButton
import kotlinx.android.synthetic.main.fragment_account.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AccountFragment : BaseMainFragment(R.layout.fragment_account) {
    override val logTag: String = "ShowMenu"

    override fun onResume() {
        super.onResume()

        track(
            "isLoggedIn" to ClientPreferences.isLoggedIn,
        )

        // Clearing comes first because inflate adds items to the existing menu, so without it each
        // resume would append another copy of the items.
        account_navView?.menu?.clear()
        MenuInflater(context).inflate(
            if (ClientPreferences.isLoggedIn) R.menu.menu_account_logged_in else R.menu.menu_account_not_logged_in,
            account_navView?.menu
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        account_navView.setNavigationItemSelectedListener { menuItem ->
            run {
                // The value of this when becomes the listener's return value, which tells the nav
                // view whether the item was handled; the also block below reads the same value to
                // decide on haptic feedback.
                when (menuItem.itemId) {
                    R.id.navigation_logIn -> {
                        navController.navigateSafely(
                            directions = MainNavGraphDirections.actionGlobalLandingActivity(
                                initialDestination = R.id.landingLoginFragment
                            )
                        )

                        true
                    }

                    R.id.navigation_logOut -> {
                        // Without a context no dialog appears, yet the branch still returns true,
                        // so haptic feedback still fires.
                        context?.apply {
                            alert {
                                setTitle(R.string.log_out)
                                setMessage(R.string.log_out_question)

                                primaryButton(
                                    R.string.yes_log_out
                                ) {
                                    // Logging out runs on BKG, then navigation runs on the main
                                    // thread. finishAffinity then closes every activity in this
                                    // task, so Back cannot return to signed-in screens.
                                    GlobalScope.launch(BKG) {
                                        ClientPreferences.logOut()

                                        UI.rangeTo {
                                            // The fragment can be detached while logOut runs in
                                            // the background, and this check stops navController
                                            // from being used on a fragment that is no longer
                                            // added.
                                            if (!isAdded) return@rangeTo
                                            navController.navigateSafely(
                                                directions = MainNavGraphDirections.actionGlobalLandingActivity(
                                                    initialDestination = R.id.landingLoginFragment
                                                )
                                            )
                                            activity?.finishAffinity()
                                        }
                                    }
                                }

                                // The no button only dismisses the dialog, so the user stays
                                // signed in and nothing is navigated.
                                noButton { }
                            }
                        }

                        true
                    }

                    else -> {
                        // The item id is passed to navigate as a destination id. An id missing
                        // from the graph makes navigate throw, which is caught and reported as
                        // false, so that tap gets no haptic feedback.
                        try {
                            navController.navigate(menuItem.itemId, null, defaultNavOptions)
                            true
                        } catch (throwable: Throwable) {
                            false
                        }
                    }
                }
            }.also { didOpen ->
                if (didOpen) {
                    run {
                        account_navView.hapticFeedback()
                    }
                }
            }
        }
    }

    /**
     * The override only defers to super, since this fragment releases nothing of its own here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
