/*
 * Runs the screen where the user types the six-digit code sent to the phone number held in the
 * activity-scoped PhoneEntryViewModel. The enter button sends the code to the view model for
 * checking. On success it stores the guest session token, verification id and E.164 number, looks
 * up any pre-registration, and then picks the next screen. The resend button clears the field and
 * asks the view model for a new code. A text watcher keeps the button enabled only while the field
 * holds a complete code.
 */
package com.mivatia.clutch.rewrite.ui.landing.phoneentry

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.ui.landing.BaseLandingFragment
import com.mivatia.clutch.rewrite.util.getOopsSomethingWentWrongPleaseTryAgain
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.clutch.util.extension.launchRegistration
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.registration.util.extensions.updateIntercomUserAttr
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.extensions.debugOnly
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.hideKeyboard
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.onLongClick
import com.mivatia.shared.util.extensions.onTextChanged
import com.mivatia.shared.util.extensions.orElse
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.setText
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.showKeyboardAndRequestFocus
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.text
import com.mivatia.shared.util.BKG
import kotlinx.android.synthetic.main.fragment_phone_code_entry.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PhoneCodeEntryFragment : BaseLandingFragment(R.layout.fragment_phone_code_entry) {

    override val logTag = "VerifyPhone"

    private val args: PhoneCodeEntryFragmentArgs by navArgs()
    /**
     * Activity-scoped, so it shares the phone number and verification calls with the other
     * fragments in the same activity.
     */
    private val phoneEntryViewModel: PhoneEntryViewModel by activityViewModels()

    // Only a complete six-digit code counts as entered
    var code: String?
        get() = phoneCodeEntry_enterCode?.text?.takeIf { it.matches("[0-9]{6}".toRegex()) }
        set(value) {
            // Any value that is not exactly six digits, including the empty string set by resend,
            // is passed on as null.
            phoneCodeEntry_enterCode.setText(value?.takeIf { it.matches("[0-9]{6}".toRegex()) })
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        phoneCodeEntry_weSentACodeToNumber.setTextOrGone(
            formattedStrings[R.string.we_sent_a_code_to_x](phoneEntryViewModel.phoneNumberNational)
        )

        phoneCodeEntry_enterCode.showKeyboardAndRequestFocus()

        phoneCodeEntry_enterButton.onClick {
            launch {
                // code is null unless the field holds six digits; the text watcher below keeps the
                // button disabled in that case.
                phoneEntryViewModel.verifyCodeForPhoneNumber(code)
                    .onSuccess {
                        // A successful call with a null result does nothing: it logs nothing,
                        // shows no message and does not navigate.
                        if (it != null) {
                            Logger.track("VerifyPhoneVerified")
                            RegistrationDataStore.Auth.guestSessionToken += it.guestSessionToken
                            ClientPreferences.phoneVerificationId = it.phoneVerificationId
                            ClientPreferences.userPhoneNumber = phoneEntryViewModel.phoneNumberE164
                            updateIntercomUserAttr { withPhone(phoneEntryViewModel.phoneNumberE164) }

                            // Set only when the navigation arguments carried extra registration
                            // data; the copy replaces its phone number with the E.164 form.
                            val regData = args.extraRegistrationData?.copy(
                                phoneNumber = phoneEntryViewModel.phoneNumberE164
                            )
                            // The inner it is the pre-registration result and shadows the
                            // verification result. If the lookup fails, nothing is stored, so the
                            // rooftop read below comes from any earlier stored pre-registration.
                            ClutchService.getPreRegistrations(it.preRegistrationId).onSuccess {
                                ClientPreferences.preRegistration = it
                                Logger.track("FoundPreregistration", "PreregistrationId" to it?.id)
                            }
                            val pregRooftop = ClientPreferences.preRegistration?.rooftop
                            // The first matching case wins: an existing account goes to login,
                            // then registration data, then a pre-registration rooftop. Otherwise
                            // the user goes to postal code entry. For example, a new user with no
                            // extra data and no pre-registration lands on postal code entry.
                            when {
                                it.exists -> navController.navigateSafely(PhoneCodeEntryFragmentDirections.actionPhoneCodeEntryFragmentToLandingLoginFragment())
                                regData != null -> launchRegistration(regData)
                                pregRooftop != null -> {
                                    ClientPreferences.rooftop = pregRooftop
                                    navController.navigateSafely(PhoneCodeEntryFragmentDirections.actionPhoneCodeEntryFragmentPopIncludingLandingWelcomeFragment())
                                }
                                else -> navController.navigateSafely(PhoneCodeEntryFragmentDirections.actionPhoneCodeEntryFragmentToPostalCodeEntryFragment())
                            }
                        }
                    }
                    .onFailureWithMessage {
                        // A null message is logged as "Unknown Error", but the snackbar receives
                        // the message as it is.
                        Logger.track("VerifyPhoneFailed", "Reason" to it.orElse("Unknown Error"))
                        phoneCodeEntry_root.snackbar(it)
                    }
            }
        }

        // Debug builds: long-pressing the instructions submits a placeholder code
        context.debugOnly {
            phoneCodeEntry_codeEntryInstructions.onLongClick {
                // Six digits pass the setter's check, and callOnClick runs the same verification
                // path as a real tap.
                code = "000000"
                phoneCodeEntry_enterButton.callOnClick()
            }
        }

        phoneCodeEntry_resendCode.onClick { b ->
            code = ""

            GlobalScope.launch(BKG) {
                // Only failures are reported, with a generic fallback text. A successful resend
                // shows nothing.
                phoneEntryViewModel.generateNewCodeToPhoneNumber().onFailureWithMessage {
                    b.snackbar(it.orElse(getOopsSomethingWentWrongPleaseTryAgain(context)))
                }
            }
        }

        phoneCodeEntry_enterCode?.onTextChanged {
            // An empty field gets focus back, for example after resend clears it.
            if (it.isNullOrEmpty()) {
                phoneCodeEntry_enterCode?.requestFocus()
            }
            if (code.isNotNullOrEmpty()) {
                phoneCodeEntry_root.hideKeyboard()
            }

            // Typing five digits leaves code null and the button disabled. The sixth digit enables
            // the button and hides the keyboard.
            phoneCodeEntry_enterButton.isEnabled = code.isNotNullOrEmpty()
        }
    }

}
