/*
 * Shows the out-of-area screen for a postal code and offers a partner news signup. The postal code
 * comes in as a navigation argument, is tracked on each resume and appears in the title. On
 * submit, the required fields are checked first, then the email format, and only then is the
 * request launched. Success pops back; failure shows a snackbar.
 */
package com.mivatia.clutch.rewrite.ui.landing.postalcodeentry

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.navArgs
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.ui.landing.BaseLandingFragment
import com.mivatia.clutch.rewrite.util.getOopsSomethingWentWrongPleaseTryAgain
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.util.extensions.allTrue
import com.mivatia.shared.util.extensions.checkRequiredField
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.isValidEmail
import com.mivatia.shared.util.extensions.lazyString
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.orElse
import com.mivatia.shared.util.extensions.orNull
import com.mivatia.shared.util.extensions.setUpRequiredField
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.text
import kotlinx.android.synthetic.main.fragment_we_are_not_in_your_area.*

class WeAreNotInYourAreaFragment : BaseLandingFragment(R.layout.fragment_we_are_not_in_your_area) {
  override val logTag = "NoRooftopSignUp"
  // Filled from the bundle built by the matching direction, under the key postalCode.
  val args: WeAreNotInYourAreaFragmentArgs by navArgs()
  private val appName by lazyString { R.string.app_name }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, so coming back to this screen logs the zip code again.
    track("ZipCode" to args.postalCode)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The customer name, or the app name through orElse, fills the first placeholder and the
    // postal code fills the second.
    weAreNotInYourArea_title.text =
      formattedStrings[R.string.x_does_not_currently_service_x].invoke(
        ClientPreferences.customerName.orElse(appName),
        args.postalCode
      )
    weAreNotInYourArea_instructions.text =
      formattedStrings[R.string.out_of_area_subtitle].invoke(
        ClientPreferences.customerName.orElse(appName)
      )

    weAreNotInYourArea_firstName.setUpRequiredField()
    weAreNotInYourArea_lastName.setUpRequiredField()
    // The listener only clears the error once the text is valid, and null text counts as empty.
    // The error is set only on submit.
    weAreNotInYourArea_email.setUpRequiredField { text ->
      if ((text ?: "").isValidEmail()) {
        weAreNotInYourArea_email?.isErrorEnabled = false
      }
    }

    weAreNotInYourArea_letsGo.onClick {
      // All three checks run while the list is built, before allTrue, so a failing first field
      // does not skip the others.
      val allFieldsAreValid =
        listOf(
            weAreNotInYourArea_firstName.checkRequiredField(),
            weAreNotInYourArea_lastName.checkRequiredField(),
            weAreNotInYourArea_email.checkRequiredField()
          )
          .allTrue()

      if (!allFieldsAreValid) {
        return@onClick
      }

      // Runs after the required checks, so an empty email is caught as missing rather than as
      // badly formatted.
      if (!weAreNotInYourArea_email.text.isValidEmail()) {
        weAreNotInYourArea_email.error =
          strings[R.string.invalid_email_address]
        weAreNotInYourArea_email?.isErrorEnabled = true
        return@onClick
      }

      launch {
        ClutchService.partnerNewsSignup(
            weAreNotInYourArea_email.text,
            weAreNotInYourArea_firstName.text,
            weAreNotInYourArea_lastName.text,
            args.postalCode
          )
          .onSuccess {
            // Uses the server's message, and the stock success text when orNull yields null.
            val message =
              it?.message.orNull()
                ?: strings[R.string.successfully_signed_up_for_news]
            weAreNotInYourArea_root.snackbar(message)
            navController.popBackStack()
          }
          .onFailureWithMessage {
            // Shows the failure message, or the generic retry text when there is none.
            weAreNotInYourArea_root.snackbar(
              it.orElse(getOopsSomethingWentWrongPleaseTryAgain(context))
            )
          }
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
