/*
 * Base for the client's fragments that reports each fragment to Firebase Analytics as the current
 * screen on every resume, and lets a subclass set a different screen name.
 */
package com.mivatia.clutch.rewrite.ui

import androidx.annotation.LayoutRes
import com.mivatia.registration.util.LazyUntilValue
import com.mivatia.shared.ui.base.BaseFragment
import com.mivatia.shared.util.Loggable
import com.mivatia.shared.util.extensions.orNull
import com.google.firebase.analytics.FirebaseAnalytics

abstract class BaseClientFragment(@LayoutRes layoutRes: Int) : BaseFragment(layoutRes), Loggable {

    private val firebaseAnalytics by LazyUntilValue { activity?.let { FirebaseAnalytics.getInstance(it) } }

    override fun onResume() {
        super.onResume()
        // Skipped when logTag.orNull() gives null or no activity is attached; the class's simple
        // name goes in as the screen class.
        logTag.orNull()?.let { activity?.let { firebaseAnalytics?.setCurrentScreen(it, logTag, javaClass.simpleName) } }
    }

    fun overrideAnalyticsCurrentScreen(screenName: String) {
        activity?.let { firebaseAnalytics?.setCurrentScreen(it, screenName, javaClass.simpleName) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
