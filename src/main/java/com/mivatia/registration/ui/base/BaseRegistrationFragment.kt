/*
 * Base for registration fragments that share the host activity's RegistrationViewModel. On every
 * resume it first reports the subclass's Intercom registration step and then logs the screen to
 * Firebase Analytics. A null step skips the Intercom update, and a null logTag.orNull() result
 * skips the analytics call.
 */
package com.mivatia.registration.ui.base

import androidx.annotation.LayoutRes
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.mivatia.registration.ui.registration.RegistrationActivity
import com.mivatia.registration.ui.registration.RegistrationViewModel
import com.mivatia.registration.util.extensions.IntercomRegistrationStep
import com.mivatia.registration.util.extensions.updateIntercomRegistrationStep
import com.mivatia.shared.ui.base.BaseFragment
import com.mivatia.shared.util.Loggable
import com.mivatia.shared.util.extensions.orNull
import com.google.firebase.analytics.FirebaseAnalytics

@Suppress("LeakingThis")
abstract class BaseRegistrationFragment(@LayoutRes layoutRes: Int) : BaseFragment(layoutRes), Loggable {

    /**
     * Scoped to the host activity, so every registration fragment in it gets the same instance.
     */
    val registrationViewModel: RegistrationViewModel by activityViewModels()

    val navController: NavController by lazy { findNavController() }

    /**
     * Built from registrationActivity, so the first access fails if the host is not a
     * RegistrationActivity.
     */
    private val firebaseAnalytics by lazy { FirebaseAnalytics.getInstance(registrationActivity) }

    /**
     * Hard cast of the host activity, valid only while the fragment is attached to a
     * RegistrationActivity.
     */
    val registrationActivity: RegistrationActivity
        get() = activity as RegistrationActivity

    /**
     * Null means this screen leaves the Intercom step unchanged.
     */
    abstract val intercomRegistrationStep: IntercomRegistrationStep?

    override fun onResume() {
        super.onResume()
        intercomRegistrationStep?.also(::updateIntercomRegistrationStep)
        logTag.orNull()?.also {
            firebaseAnalytics.setCurrentScreen(registrationActivity, it, this::class.java.simpleName)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
