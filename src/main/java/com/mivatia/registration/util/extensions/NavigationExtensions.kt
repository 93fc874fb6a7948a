package com.mivatia.registration.util.extensions

import android.view.View
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.navOptions
import androidx.navigation.fragment.FragmentNavigatorExtras
import com.mivatia.registration.R
import com.mivatia.shared.util.extensions.asTransitionPair

val defaultNavOptions = navOptions {
    anim {
        enter = R.anim.nav_default_enter_anim
        exit = R.anim.nav_default_exit_anim
        popEnter = R.anim.nav_default_pop_enter_anim
        popExit = R.anim.nav_default_pop_exit_anim
    }
}

/**
 * This extension function will retrieve the [NavOptions] of the action behind the [NavDirections] passed in, filling unset animations
 * with [defaultNavOptions], and use them when navigating. In addition, it will catch and print any failure during navigation, returning
 * [Unit] only when navigation failed.
 */
fun NavController.navigateSafely(directions: NavDirections?, vararg extraViews: View?) = directions?.let { safeDirections ->
    runCatching {
        // Any failure in this block (no current destination or graph, no matching action, or an
        // action without options) falls back to defaultNavOptions as a whole.
        val navOptions = runCatching {
            // With no current destination the graph itself is searched, so graph-level actions
            // still resolve.
            val currentDestination = currentDestination ?: graph
            val action = currentDestination.getAction(directions.actionId)
            // Throws when the action or its options are null, which routes to the getOrElse
            // fallback.
            val existingNavOpts = action?.navOptions!!
            val defaultOpts = defaultNavOptions
            navOptions {
                // Only these flags, the pop-up target and the four animations are carried over
                // from the action's options.
                launchSingleTop = existingNavOpts.shouldLaunchSingleTop()
                popUpTo(existingNavOpts.popUpTo) { inclusive = existingNavOpts.isPopUpToInclusive }
                // restoreState: navigation 2.3's NavOptions has no saved-state flag to carry over.
                anim {
                    // Animation ids of zero or below count as unset and take the default
                    // animation.
                    enter = existingNavOpts.enterAnim.takeIf { it > 0 } ?: defaultOpts.enterAnim
                    exit = existingNavOpts.exitAnim.takeIf { it > 0 } ?: defaultOpts.exitAnim
                    popEnter = existingNavOpts.popEnterAnim.takeIf { it > 0 } ?: defaultOpts.popEnterAnim
                    popExit = existingNavOpts.popExitAnim.takeIf { it > 0 } ?: defaultOpts.popExitAnim
                }
            }
        }.getOrElse { defaultNavOptions }
        navigate(
            directions.actionId,
            directions.arguments,
            navOptions,
            FragmentNavigatorExtras(*extraViews.mapNotNull { it?.asTransitionPair() }.toTypedArray())
        )
    }.exceptionOrNull()?.printStackTrace()
}
