/*
 * Offers three argument-free actions out of the phone code entry screen, each built from a
 * resource action id alone. What each action shows or pops is set by that id in the navigation
 * graph.
 */
package com.mivatia.clutch.rewrite.ui.landing.phoneentry

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.mivatia.clutch.R

class PhoneCodeEntryFragmentDirections private constructor() {
  public companion object {
    public fun actionPhoneCodeEntryFragmentPopIncludingLandingWelcomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_phoneCodeEntryFragment_pop_including_landingWelcomeFragment)

    public fun actionPhoneCodeEntryFragmentToPostalCodeEntryFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_phoneCodeEntryFragment_to_postalCodeEntryFragment)

    public fun actionPhoneCodeEntryFragmentToLandingLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_phoneCodeEntryFragment_to_landingLoginFragment)
  }
}
