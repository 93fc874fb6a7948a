/*
 * Runs the welcome landing screen: insets from the view model position its views, and a coroutine
 * tries an automatic login through the hosting activity, revealing the hidden UI only if that
 * login does not succeed. The buttons navigate to phone entry or login. A non-null minimum-version
 * value from the view model raises a blocking upgrade dialog.
 */
package com.mivatia.clutch.rewrite.ui.landing

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.mivatia.clutch.R
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.extensions.alert
import com.mivatia.shared.util.extensions.beginDelayedTransition
import com.mivatia.shared.util.extensions.drawables
import com.mivatia.shared.util.extensions.filterNulls
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.primaryButton
import com.mivatia.shared.util.extensions.secondaryButton
import com.mivatia.shared.util.extensions.setMargin
import com.mivatia.shared.util.extensions.setPadding
import com.mivatia.shared.util.extensions.tertiaryButton
import com.mivatia.shared.util.extensions.toPx
import com.mivatia.shared.util.extensions.visible
import com.mivatia.shared.util.suspendWithMinTime
import kotlinx.android.synthetic.main.fragment_landing_welcome.*

class LandingWelcomeFragment : BaseLandingFragment(R.layout.fragment_landing_welcome) {
  override val logTag: String = ""

  override fun onResume() {
    super.onResume()
    Logger.track(
      "Launch",
      "AppVersion" to 27371,
      "AppId" to "com.example.clientapp"
    )
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The bottom inset pads the main group and lifts the logo by that inset plus toPx(16), while
    // the top inset pushes the left logo down.
    viewModel.topToBottomInsetPair.watch { top, bottom ->
      landingWelcome_mainUiGroup
        .setPadding(bottom = bottom)
      landingWelcome_logo
        .setMargin(bottom = bottom + view.context.toPx(16))
      landingWelcome_leftLogo
        .setMargin(top = top)
    }

    launch {
      suspendWithMinTime { }
      val loggedIn = suspendWithMinTime { landingActivity?.attemptLogin() == true }
      // A successful login ends the coroutine here, so analytics, the background and the reveal
      // below are all skipped.
      if (loggedIn == true) return@launch

      overrideAnalyticsCurrentScreen("Landing")

      // A failure loading the background is caught so the reveal below still runs.
      try {
        landingWelcome_background
          .setImageDrawable(drawables.get(R.drawable.learn_more_background))
      } catch (e: Exception) {
        e(e)
      }
      // Posting defers the transition and visibility changes to the root's message queue, and a
      // null root reveals nothing.
      landingWelcome_root?.post {

        landingWelcome_root
          .beginDelayedTransition()

        landingWelcome_mainUiGroup
          .visible()
        landingWelcome_background.visible()
        landingWelcome_backgroundLogo.visible()
        landingWelcome_leftLogo.visible()
      }
    }

    landingWelcome_findServiceArea.onClick {
      navController.navigateSafely(
        LandingWelcomeFragmentDirections.actionLandingWelcomeFragmentToPhoneEntryFragment()
      )
    }

    landingWelcome_login.onClick {
      navController.navigateSafely(
        LandingWelcomeFragmentDirections.actionLandingWelcomeFragmentToLandingLoginFragment()
      )
    }

    landingWelcome_prompt.bindTo(
      viewModel.landingPageData.filterNulls(""))

    viewModel.minAppVersion.filterNulls().watch {
      context.alert {
        overrideAnalyticsCurrentScreen("UpgradePrompt")

        setMessage(it.prompt)
        // The dialog cannot be cancelled, so the user must pick one of its buttons.
        setCancelable(false)

        primaryButton(R.string.upgrade) {
          Logger.track("UpgradePromptUpgrade")
          startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it.upgradeUrl)))
          // Only a required upgrade closes the app's activities, and a null required leaves them
          // open.
          if (it.required == true) landingActivity?.finishAffinity()
        }

        secondaryButton(R.string.exit) {
          Logger.track("UpgradePromptCancel")
          landingActivity?.finishAffinity()
        }

        // Skip appears only when required is exactly false, so a null value offers just upgrade
        // and exit.
        if (it.required == false)
          tertiaryButton(R.string.skip) {
            Logger.track("UpgradePromptSkip")
          }


      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
