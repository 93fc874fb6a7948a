package com.mivatia.clutch.rewrite.ui

import androidx.annotation.LayoutRes
import com.mivatia.shared.ui.base.BaseActivity
import com.mivatia.shared.util.Loggable
import com.mivatia.shared.util.extensions.orNull
import com.google.firebase.analytics.FirebaseAnalytics

/**
 *  [BaseActivity] implementation class which also overrides client-wide functionality.
 */
abstract class BaseClientActivity(@LayoutRes layoutRes: Int) : BaseActivity(layoutRes), Loggable {

    /**
     * Fetched only on the first resume that has a log tag.
     */
    private val firebaseAnalytics: FirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(this)
    }

    /**
     *  Logs the current screen to [FirebaseAnalytics] when a log tag is set.
     */
    override fun onResume() {
        super.onResume()
        if (logTag.orNull() != null) {
            // Logs the log tag as the screen name and the concrete subclass name as the screen
            // class.
            firebaseAnalytics.setCurrentScreen(this, logTag, this::class.java.simpleName)
        }
    }
}
