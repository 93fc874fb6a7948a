/*
 * Base for registration bottom-sheet dialogs. It reports the screen to Firebase Analytics on
 * resume, lets subclasses report a different screen name, and offers a suspending yes/cancel
 * prompt before changes are discarded. Each analytics call needs an attached activity and a
 * non-null analytics instance, and otherwise does nothing. navController is looked up from the
 * fragment on first use.
 */
package com.mivatia.registration.ui.base

import androidx.annotation.LayoutRes
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.mivatia.registration.R
import com.mivatia.registration.util.LazyUntilValue
import com.mivatia.shared.ui.base.BaseBottomSheetDialog
import com.mivatia.shared.util.Loggable
import com.mivatia.shared.util.extensions.alert
import com.mivatia.shared.util.extensions.cancelButton
import com.mivatia.shared.util.extensions.orNull
import com.mivatia.shared.util.extensions.yesButton
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

@Suppress("LeakingThis")
abstract class BaseRegistrationBottomSheetDialog(
    @LayoutRes final override val layoutRes: Int,
) : BaseBottomSheetDialog(
    layoutRes
), Loggable {

    internal val navController: NavController by lazy { findNavController() }
    /**
     * Nullable, because activity is null while the dialog is detached, so every use goes through
     * ?.
     */
    private val firebaseAnalytics by LazyUntilValue { activity?.let(FirebaseAnalytics::getInstance) }

    override fun onResume() {
        super.onResume()
        logTag.orNull()?.also { logTag ->
            activity?.also { firebaseAnalytics?.setCurrentScreen(it, logTag, this::class.java.simpleName) }
        }
    }

    /**
     * Reports screenName in place of logTag and does nothing while no activity is attached.
     */
    fun overrideAnalyticsCurrentScreen(screenName: String) {
        activity?.also { firebaseAnalytics?.setCurrentScreen(it, screenName, this::class.java.simpleName) }
    }

    /**
     * Suspends until the user taps a button. Yes resumes with true and cancel resumes with false.
     */
    suspend fun showAreYouSureLooseChangesDialog(): Boolean {
        return suspendCancellableCoroutine { cont ->
            context.alert {
                setTitle(R.string.are_you_sure)
                setMessage(R.string.are_you_sure_lose_changes)
                // Back press or an outside tap cannot close the dialog, so a button is the only
                // path that resumes the coroutine.
                setCancelable(false)
                yesButton { cont.resume(true) }
                cancelButton { cont.resume(false) }
            }
        }
    }
}
