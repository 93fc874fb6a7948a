/*
 * Asks for a postal code, with submit enabled only once at least three characters are entered, and
 * looks up rooftops for that code when submitted. The result picks the next screen by rooftop
 * count: none goes to the not-in-your-area screen with the code, exactly one is stored as the
 * chosen rooftop, and several are stored as a list for the store picker. Both are stored in an
 * activity-scoped view model that later screens can read. Failures show a snackbar. Taps on the
 * field and inset changes scroll the screen to the bottom.
 */
package com.mivatia.clutch.rewrite.ui.landing.postalcodeentry

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.activityViewModels
import com.mivatia.clutch.BuildConfig
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.ui.landing.BaseLandingFragment
import com.mivatia.clutch.rewrite.util.getOopsSomethingWentWrong
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.util.BKG
import com.mivatia.shared.util.UI
import com.mivatia.shared.util.rangeTo
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.extensions.debugOnly
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.onLongClick
import com.mivatia.shared.util.extensions.onTextChanged
import com.mivatia.shared.util.extensions.orElse
import com.mivatia.shared.util.extensions.showKeyboardAndRequestFocus
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.text
import kotlinx.android.synthetic.main.fragment_postal_code_entry.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PostalCodeEntryFragment : BaseLandingFragment(R.layout.fragment_postal_code_entry) {

    override val logTag = "EnterZip"

    /**
     * Scoped to the activity, so the rooftop or list stored here is still there after navigating
     * to the next fragment.
     */
    private val postalCodeEntryViewModel by activityViewModels<PostalCodeEntryViewModel>()

    /**
     * A null field reads as an empty string, so length checks and the lookup never see null.
     */
    private val enteredZip: String
        get() = postalCodeEntry_zipCodeEditText.text ?: ""

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Debug builds: long-press fills in a random dev postal code and submits it
        context.debugOnly {
            postalCodeEntry_findYourServiceArea.onLongClick {
                postalCodeEntry_zipCodeEditText.text = BuildConfig.DEV_POSTAL_CODES.random()
                postalCodeEntry_submit.callOnClick()
            }
        }

        postalCodeEntry_zipCodeEditText?.editText?.let { editText ->
            editText.post {
                editText.showKeyboardAndRequestFocus()
            }

            editText.onTextChanged {
                // For example, "941" enables submit and "94" disables it again.
                postalCodeEntry_submit.isEnabled = enteredZip.length >= 3
            }

            editText.onClick {
                it.post {
                    scrollToBottom()
                }
            }

            // The keyboard's Go action takes the same path as tapping submit; returning true
            // consumes only that action and leaves others to the default handling.
            editText.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    postalCodeEntry_submit.performClick()
                    return@setOnEditorActionListener true
                } else
                    return@setOnEditorActionListener false
            }
        }

        // Registered on the outer view as well as the inner edit text, so a tap on either scrolls
        // to the bottom.
        postalCodeEntry_zipCodeEditText.onClick { view ->
            view.post {
                scrollToBottom()
            }
        }

        // Watching starts only after 500 ms, so inset changes before then do not trigger a scroll.
        // The wait ends with the view, so a screen left sooner starts no watch.
        launch {
            delay(500)
            viewModel.topToBottomInsetPair.watch { _, _ ->
                view.post {
                    scrollToBottom()
                }
            }
        }

        postalCodeEntry_submit.onClick {
            // Runs in GlobalScope, so the request is not cancelled when the user leaves the
            // screen.
            GlobalScope.launch(BKG) {
                track(
                    "ZipCode" to enteredZip
                )
                val result = ClutchService.getRooftopsFromZipCode(enteredZip)
                UI.rangeTo {
                // The request can finish after the view is destroyed. Returning here keeps the
                // code from touching views or navigating from a screen that is gone.
                if (this@PostalCodeEntryFragment.view == null) return@rangeTo
                result
                    .onSuccess { rooftops ->
                        navController.navigateSafely(when {
                            // A null result is treated the same as an empty one.
                            rooftops.isNullOrEmpty() ->
                                PostalCodeEntryFragmentDirections.actionPostalCodeEntryFragmentToWeAreNotInYourAreaFragment(
                                    enteredZip
                                )

                            rooftops.size == 1 ->
                                rooftops.first().also { rooftop ->
                                    postalCodeEntryViewModel.updateRooftop(rooftop)

                                    Logger.track(
                                        "RooftopSelected",
                                        "RooftopId" to rooftop.id
                                    )
                                }.let {
                                    // A single rooftop needs no choice, so no store picker is
                                    // shown and this screen is popped together with the landing
                                    // welcome screen.
                                    PostalCodeEntryFragmentDirections.actionPostalCodeEntryFragmentPopIncludingLandingWelcomeFragment()
                                }

                            else ->
                                rooftops.also { rooftopsList ->
                                    postalCodeEntryViewModel.rooftops = rooftopsList.orEmpty()
                                }.let {
                                    PostalCodeEntryFragmentDirections.actionPostalCodeEntryFragmentToChooseYourStoreFragment()
                                }
                        })
                    }.onFailureWithMessage { message ->
                        postalCodeEntry_root.snackbar(message.orElse(getOopsSomethingWentWrong(context)))
                    }
                }
            }
        }
    }
}
