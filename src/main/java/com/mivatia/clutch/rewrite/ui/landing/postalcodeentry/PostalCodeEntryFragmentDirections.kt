/*
 * Builds the navigation directions that lead away from the postal code entry screen. Each one is a
 * NavDirections value carrying a destination action id. The two actions without arguments use
 * ActionOnlyNavDirections, while the out-of-area action also carries the postal code in a bundle.
 */
package com.mivatia.clutch.rewrite.ui.landing.postalcodeentry

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.mivatia.clutch.R

class PostalCodeEntryFragmentDirections private constructor() {
  /**
   * Private, so callers get it only through the companion factory, which returns it typed as
   * NavDirections.
   */
  private data class ActionPostalCodeEntryFragmentToWeAreNotInYourAreaFragment(
    public val postalCode: String
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_postalCodeEntryFragment_to_weAreNotInYourAreaFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        // The key "postalCode" must match the argument name that WeAreNotInYourAreaFragment reads
        // back through its args.
        result.putString("postalCode", this.postalCode)
        return result
      }
  }

  public companion object {
    public fun actionPostalCodeEntryFragmentPopIncludingLandingWelcomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_postalCodeEntryFragment_pop_including_landingWelcomeFragment)

    public fun actionPostalCodeEntryFragmentToWeAreNotInYourAreaFragment(postalCode: String):
        NavDirections = ActionPostalCodeEntryFragmentToWeAreNotInYourAreaFragment(postalCode)

    public fun actionPostalCodeEntryFragmentToChooseYourStoreFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_postalCodeEntryFragment_to_chooseYourStoreFragment)
  }
}
