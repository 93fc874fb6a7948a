/*
 * Base for the client's bottom sheet dialogs: it shares the activity's MainViewModel, reports the
 * dialog to Firebase Analytics as the current screen on every resume, and offers a suspending
 * yes/cancel prompt about losing changes.
 */
package com.mivatia.clutch.rewrite.ui

import androidx.annotation.LayoutRes
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.ui.main.MainViewModel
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

abstract class BaseClientBottomSheetDialog(@LayoutRes override val layoutRes: Int) : BaseBottomSheetDialog(layoutRes), Loggable {

    /**
     * Resolved on first access, so read it only once the dialog is attached to a navigation host.
     */
    internal val navController: NavController by lazy { findNavController() }
    /**
     * Scoped to the host activity, so fragments of that activity share this MainViewModel.
     */
    internal val viewModel: MainViewModel by activityViewModels()
    private val firebaseAnalytics by LazyUntilValue { activity?.let { FirebaseAnalytics.getInstance(it) } }

    override fun onResume() {
        super.onResume()
        // Skipped when logTag.orNull() gives null or no activity is attached.
        logTag.orNull()?.let { activity?.let { firebaseAnalytics?.setCurrentScreen(it, logTag, javaClass.simpleName) } }
    }

    fun overrideAnalyticsCurrentScreen(screenName: String) {
        activity?.let { firebaseAnalytics?.setCurrentScreen(it, screenName, javaClass.simpleName) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Resumes with true for yes or false for cancel; setCancelable(false) stops a dismissal
     * without a button, which would leave the caller suspended.
     */
    suspend fun showAreYouSureLooseChangesDialog() = suspendCancellableCoroutine<Boolean> { continuation ->
        context.alert {
            setTitle(R.string.are_you_sure)
            setMessage(R.string.are_you_sure_lose_changes)
            setCancelable(false)

            yesButton {
                continuation.resume(true)
            }

            cancelButton {
                continuation.resume(false)
            }
        }
    }
}
