/*
 * Builds navigation directions for actions that leave the login screen. Each one returns
 * argument-less ActionOnlyNavDirections for a navigation action id. The private constructor means
 * these factories are reached only through the companion object.
 */
package com.mivatia.clutch.rewrite.ui.landing

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.mivatia.clutch.R

public class LandingLoginFragmentDirections private constructor() {
  public companion object {
    public fun actionLandingLoginFragmentToLandingForgotPasswordFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_landingLoginFragment_to_landingForgotPasswordFragment)

    public fun actionLandingLoginFragmentToMainActivity(): NavDirections =
        ActionOnlyNavDirections(R.id.action_landingLoginFragment_to_mainActivity)
  }
}
