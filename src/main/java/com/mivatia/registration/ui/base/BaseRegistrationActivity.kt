/*
 * Base for registration activities that, on every resume, reports the screen to Firebase Analytics
 * under the subclass's logTag and class name. Nothing is reported when logTag.orNull() yields
 * null.
 */
package com.mivatia.registration.ui.base

import androidx.annotation.LayoutRes
import com.mivatia.shared.ui.base.BaseActivity
import com.mivatia.shared.util.Loggable
import com.mivatia.shared.util.extensions.orNull
import com.google.firebase.analytics.FirebaseAnalytics

@Suppress("LeakingThis")
abstract class BaseRegistrationActivity(@LayoutRes layoutRes: Int) : BaseActivity(layoutRes),
    Loggable {

    /**
     * Lazy, so the analytics instance is first fetched on the first resume.
     */
    private val firebaseAnalytics by lazy { FirebaseAnalytics.getInstance(this) }

    override fun onResume() {
        super.onResume()
        logTag.orNull()?.also {
            firebaseAnalytics.setCurrentScreen(this, it, this::class.java.simpleName)
        }
    }

}
