/*
 * Supplies the navigation action used when a store is picked; it carries only the action id and no
 * arguments.
 */
package com.mivatia.clutch.rewrite.ui.landing.postalcodeentry

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.mivatia.clutch.R

/**
 * The private constructor blocks instances, so the action is reached only through the companion.
 */
class ChooseYourStoreFragmentDirections private constructor() {
    companion object {
        fun actionChooseYourStoreFragmentPopIncludingLandingWelcomeFragment(): NavDirections =
            ActionOnlyNavDirections(
                R.id.action_chooseYourStoreFragment_pop_including_landingWelcomeFragment
            )
    }
}
