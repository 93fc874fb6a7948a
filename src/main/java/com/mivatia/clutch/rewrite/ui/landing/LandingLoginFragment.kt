/*
 * Runs the landing login screen: the login button is enabled only while the phone number is valid
 * and the password is non-empty, and tapping it normalises the number to E.164 and sends both
 * values through the view model's loginUser. A failed login shows a snackbar and re-enables the
 * button. A successful one opens MainActivity and closes the landing activities. The phone field
 * is set up again whenever the view model's primary customer country code changes.
 */
package com.mivatia.clutch.rewrite.ui.landing

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.network.SecurePersistentCookieJar
import com.mivatia.clutch.rewrite.ui.main.MainActivity
import com.mivatia.clutch.util.extension.setUpAsPhoneField
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.extensions.debugOnly
import com.mivatia.shared.util.extensions.hideKeyboard
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.isValidPhone
import com.mivatia.shared.util.extensions.lazyString
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.onLongClick
import com.mivatia.shared.util.extensions.onTextChanged
import com.mivatia.shared.util.extensions.orNull
import com.mivatia.shared.util.extensions.setText
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.text
import com.google.i18n.phonenumbers.PhoneNumberUtil
import kotlinx.android.synthetic.main.fragment_landing_login.*

class LandingLoginFragment : BaseLandingFragment(R.layout.fragment_landing_login) {

    override val logTag = "EnterPassword"
    private val errorIncorrectPhonePasswordString by lazyString { R.string.error_incorrect_phone_password }
    private val welcomeBackString by lazyString { R.string.welcome_back }
    private val phoneNumberUtil: PhoneNumberUtil by lazy { PhoneNumberUtil.getInstance() }

    // Runs after every edit to either field, so the button state always reflects the current text.
    private fun enableLoginButtonIfDataIsValid() {
        login_button.isEnabled = login_phone.text.isValidPhone() &&
            login_password.text.isNotNullOrEmpty()
    }

    private fun showLoggedInView(): LandingActivity? {
        (activity as? LandingActivity)?.apply {
            // Starts MainActivity with a scene transition animation, then finishAffinity closes
            // this activity and those below it in the task with the same affinity, so Back does
            // not return to the landing flow.
            startActivity(Intent(this, MainActivity::class.java), ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle())
            finishAffinity()
        }
        // Returns null when the fragment is not hosted by a LandingActivity; in that case no
        // navigation happens.
        return activity as? LandingActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(false)

        login_title.text = welcomeBackString

        // Each emitted country code reformats the phone field for that country.
        viewModel.primaryCustomerCountryCode.watch {
            setUpAsPhoneField(login_phone, it)
        }

        login_button.onClick { button ->
            button.hideKeyboard()
            // Disabled right away so a second tap cannot start a parallel login; only the failure
            // branch re-enables it.
            button.isEnabled = false
            // Clears the persisted cookie jar before each login attempt.
            SecurePersistentCookieJar.clear()
            // Normalise the entered number to E.164 using the customer's country code; empty on failure
            val phoneNumber = try {
                // A missing country code makes the !! throw; the catch below then yields the empty
                // number.
                val countryCode = viewModel.primaryCustomerCountryCode.value!!
                // For example, "+44" is trimmed to 44 to look up the region. A code that is not
                // numeric falls back to country code 1.
                val region = phoneNumberUtil.getRegionCodeForCountryCode(countryCode.trimStart('+').toIntOrNull() ?: 1)

                phoneNumberUtil.format(
                    phoneNumberUtil.parse(login_phone.text, region),
                    PhoneNumberUtil.PhoneNumberFormat.E164,
                )
            } catch (e: Throwable) {
                Logger.error("EnterPassword", e)
                ""
            }
            val password = login_password.text
            viewModel.launch {
                viewModel.makeNetworkCall {
                    viewModel.loginUser(phoneNumber, password) { success, message ->
                        if (!success) {
                            Logger.track("LogInFailed")
                            val errorMessage = message.orNull()
                            button.snackbar(errorMessage ?: errorIncorrectPhonePasswordString)
                            // Re-enabled only on failure, because a successful login leaves this
                            // screen.
                            button.isEnabled = true
                        } else {
                            showLoggedInView()
                        }
                        // The callback hands the success flag back to loginUser.
                        success
                    }
                }
            }
        }

        login_forgotPassword.onClick {
            navController.navigateSafely(LandingLoginFragmentDirections.actionLandingLoginFragmentToLandingForgotPasswordFragment())
        }

        login_password.onTextChanged { enableLoginButtonIfDataIsValid() }
        login_phone.onTextChanged { enableLoginButtonIfDataIsValid() }

        // In debug builds only, a long press on the forgot-password link fills both fields with
        // fixed text and submits the login.
        context?.debugOnly {
            login_forgotPassword.onLongClick {
                login_phone.setText("Not configured")
                login_password.setText("Not configured")
                login_button.callOnClick()
            }
        }
    }
}
