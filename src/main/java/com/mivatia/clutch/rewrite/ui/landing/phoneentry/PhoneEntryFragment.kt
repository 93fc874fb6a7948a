/*
 * Runs the phone-number step of registration: it shows the user's legal prompt and agreement
 * links, collects a phone number, asks for a verification code and then moves to the code-entry
 * screen. Once the view exists it sets up the layout animation and the prompt. The phone field,
 * the submit button and a debug-only autofill gesture are wired up only after the activity-scoped
 * view model gives a non-null primary country code and a two-letter country code. Each text change
 * is copied into that shared view model. A submit first checks the view model's retry cooldown,
 * and a successful send stores the server's new cooldown before navigating.
 */
package com.mivatia.clutch.rewrite.ui.landing.phoneentry

import android.animation.LayoutTransition
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.ui.landing.BaseLandingFragment
import com.mivatia.clutch.rewrite.util.getOopsSomethingWentWrongPleaseTryAgain
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.clutch.util.extension.setUpAsPhoneField
import com.mivatia.registration.util.extensions.IntercomRegistrationStep
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.registration.util.extensions.openLink
import com.mivatia.registration.util.extensions.updateIntercomRegistrationStep
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.util.BKG
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.extensions.debugOnly
import com.mivatia.shared.util.extensions.filterNulls
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.onLongClick
import com.mivatia.shared.util.extensions.onTextChanged
import com.mivatia.shared.util.extensions.orElse
import com.mivatia.shared.util.extensions.orNull
import com.mivatia.shared.util.extensions.setText
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.showKeyboardAndRequestFocus
import com.mivatia.shared.util.extensions.snackbar
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.PhoneNumberUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Random

class PhoneEntryFragment : BaseLandingFragment(R.layout.fragment_phone_entry) {

    /**
     * Reports the RegisterVerifyPhone step on every resume, not only on first creation, so coming
     * back to this screen from elsewhere reports it again.
     */
    override fun onResume() {
        super.onResume()
        updateIntercomRegistrationStep(IntercomRegistrationStep.RegisterVerifyPhone)
    }

    override val logTag: String = "InputPhone"

    /**
     * Supplies extraRegistrationData, which is passed unchanged to the code-entry destination.
     */
    private val args by navArgs<PhoneEntryFragmentArgs>()
    /**
     * Scoped to the activity, so the typed number, the cooldown and the country data outlive this
     * fragment's view and are the same instance that other fragments of this activity get.
     */
    private val phoneEntryViewModel by activityViewModels<PhoneEntryViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Enabling CHANGING lets the root animate its size when children change, such as chips
        // being added to the link group below.
        requireView().findViewById<ConstraintLayout>(R.id.phoneEntry_root)?.apply {
            val transition = LayoutTransition()
            transition.enableTransitionType(LayoutTransition.CHANGING)
            layoutTransition = transition
        }
        // This uses a plain let rather than a safe call, so the block also runs when there is no
        // skin or prompt: the legal text then gets null and no chips are added.
        ClientPreferences.customerSkin?.phoneEntryPrompt.let { prompt ->
            requireView().findViewById<TextView>(R.id.phoneEntry_legalStuff)?.setTextOrGone(prompt?.text.orNull())
            // Each agreement becomes one clickable chip, added in list order, and a missing
            // openInBrowser counts as false.
            prompt?.agreements.orEmpty().map { agreement ->
                Chip(view.context).apply {
                    text = agreement.name
                    onClick {
                        context.openLink(agreement.link, agreement.openInBrowser ?: false)
                    }
                }
            }.forEach { requireView().findViewById<ChipGroup>(R.id.phoneEntry_links)?.addView(it) }
        }

        // Nothing below is wired until a non-null country code is emitted, and nothing at all is
        // wired if twoLetterCountryCode is null at that point.
        phoneEntryViewModel.primaryCustomerCountryCode.filterNulls().watch { defaultCountryIsoCode ->
            phoneEntryViewModel.twoLetterCountryCode?.let { twoLetterCountryCode ->

                // Debug builds: long-pressing the instructions fills in a randomized example number and submits it
                context.debugOnly {
                    requireView().findViewById<TextView>(R.id.phoneEntry_instructions).onLongClick {
                        // US always gets a fixed sample; other regions get libphonenumber's
                        // example mobile number for that region, formatted in national style.
                        val exampleNumber = if (twoLetterCountryCode == "US") "(666) 123-4567" else {
                            phoneEntryViewModel
                                    .phoneNumberUtil
                                    .format(
                                            phoneEntryViewModel.phoneNumberUtil.getExampleNumberForType(
                                                    twoLetterCountryCode,
                                                    PhoneNumberUtil.PhoneNumberType.MOBILE
                                            ),
                                            PhoneNumberUtil.PhoneNumberFormat.NATIONAL
                                    )
                        }

                        requireView().findViewById<TextInputLayout>(R.id.phoneEntry_phoneEntry).apply {
                            setText(
                                    PhoneNumberUtils.normalizeNumber(exampleNumber).let { number ->
                                        StringBuilder(number)
                                                .apply {
                                                    // Every character from the first "123" to the end is
                                                    // replaced with a random digit. For example, "(666)
                                                    // 123-4567" normalizes to "6661234567", "123" starts
                                                    // at index 3, so the last seven digits become random
                                                    // and 666 stays.
                                                    number.indexOf("123").let { index ->
                                                        Random().let { random ->
                                                            for (charIndex in index until number.length) {
                                                                setCharAt(
                                                                        charIndex,
                                                                        random
                                                                                .nextInt(10)
                                                                                .toString()
                                                                                .single()
                                                                )
                                                            }
                                                        }

                                                    }

                                                }
                                                .toString()
                                    }
                            )
                        }
                        // Simulating the tap sends the sample through the same submit path as a
                        // real tap, including the cooldown check.
                        requireView().findViewById<Button>(R.id.phoneEntry_submit).performClick()
                    }
                }


                requireView().findViewById<Button>(R.id.phoneEntry_submit).apply {
                    onClick {
                        // The request runs in the BKG context and is launched in GlobalScope
                        // rather than a scope owned by this fragment.
                        GlobalScope.launch(BKG) {
                            // When it is still too soon, only a snackbar with the remaining time
                            // from timeBeforeReAttempt is shown, and no new code is requested.
                            if (!phoneEntryViewModel.isNotTooSoonToReAttempt()) {
                                snackbar(
                                        timeoutSecondsRemaining(
                                                phoneEntryViewModel.timeBeforeReAttempt,
                                                this@PhoneEntryFragment.context
                                        )
                                )
                            } else {
                                // A null result or a null secondsBeforeReAttempt leaves the stored
                                // cooldown unchanged; navigation happens either way.
                                phoneEntryViewModel.generateNewCodeToPhoneNumber()
                                        .onSuccess { it ->
                                            it?.secondsBeforeReAttempt?.let { seconds ->
                                                phoneEntryViewModel.timeBeforeReAttemptInSeconds(
                                                        seconds
                                                )
                                            }
                                            // Fall back to the fragment's own NavController if the first attempt fails
                                            runCatching {
                                                // The base class's navController is tried first. Any
                                                // exception falls back to findNavController, and a
                                                // failure there is also caught, so the user simply
                                                // stays on this screen.
                                                navController.navigateSafely(
                                                        PhoneEntryFragmentDirections.actionPhoneEntryFragmentToPhoneCodeEntryFragment(
                                                                args.extraRegistrationData
                                                        )
                                                )
                                            }.onFailure {
                                                runCatching {
                                                    findNavController().navigateSafely(
                                                            PhoneEntryFragmentDirections.actionPhoneEntryFragmentToPhoneCodeEntryFragment(
                                                                    args.extraRegistrationData
                                                            )
                                                    )
                                                }
                                            }
                                        }.onFailureWithMessage {
                                            // The failure reason is tracked as "Unknown Error"
                                            // when the message is null; the user only sees the
                                            // generic retry snackbar.
                                            Logger.track(
                                                    "VerifyPhoneFailed",
                                                    "Reason" to it.orElse("Unknown Error")
                                            )
                                            snackbar(getOopsSomethingWentWrongPleaseTryAgain(this@PhoneEntryFragment.context))
                                        }
                            }
                        }

                    }
                }

                (requireView().findViewById<TextInputLayout>(R.id.phoneEntry_phoneEntry)).apply {
                    // The callback's boolean directly enables or disables submit, so the button
                    // state follows whatever setUpAsPhoneField reports for the current input and
                    // default country.
                    setUpAsPhoneField(
                            this,
                            defaultCountryIsoCode
                    ) {
                        requireView().findViewById<Button>(R.id.phoneEntry_submit).apply {
                            isEnabled = it
                        }
                    }.run { showKeyboardAndRequestFocus() }

                }.apply { onTextChanged { phoneEntryViewModel.phoneNumber = it } }
            }
        }
    }
}
