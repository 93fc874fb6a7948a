/*
 * Lets a user request a password reset by email. The send button is enabled only while the email
 * field holds a valid address. Pressing it locks both views and calls
 * ClutchService.requestPasswordReset through the view model. On success it shows a snackbar and
 * navigates back; on failure it shows the error and unlocks the views.
 */
package com.mivatia.clutch.rewrite.ui.landing

import android.os.Bundle
import android.view.View
import com.mivatia.clutch.R
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccessWithMessage
import com.mivatia.shared.util.extensions.isValidEmail
import com.mivatia.shared.util.extensions.lazyString
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.onTextChanged
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.text
import com.mivatia.clutch.rewrite.network.ClutchService
import kotlinx.android.synthetic.main.fragment_landing_forgot_password.*

class LandingForgotPasswordFragment :
    BaseLandingFragment(R.layout.fragment_landing_forgot_password) {
  override val logTag = "ForgotPassword"
  // Fallback texts, used when the success or failure result carries no message of its own.
  private val unknownErrorString by lazyString { R.string.error_unknown }
  private val sentPasswordString by lazyString { R.string.sent_password }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    forgotPassword_email.onTextChanged { email ->
      forgotPassword_send?.isEnabled = email.isValidEmail()
    }

    forgotPassword_send.onClick {
      // Both views are disabled before the request so the address cannot be edited and the request
      // cannot be sent twice while one is in flight.
      forgotPassword_email?.isEnabled = false
      forgotPassword_send?.isEnabled = false
      viewModel.launch {
        viewModel
            .makeNetworkCall {
              ClutchService.requestPasswordReset(forgotPassword_email.text)
            }
            .onSuccessWithMessage { message ->
              forgotPassword_send.snackbar(message ?: sentPasswordString)
              navController.navigateUp()
            }
            .onFailureWithMessage { error ->
              forgotPassword_send.snackbar(error ?: unknownErrorString)
              // Re-enabling lets the user correct the address and retry; the text is unchanged, so
              // the send button's validity check still matches it.
              forgotPassword_email?.isEnabled = true
              forgotPassword_send?.isEnabled = true
            }
      }
    }
  }
}
