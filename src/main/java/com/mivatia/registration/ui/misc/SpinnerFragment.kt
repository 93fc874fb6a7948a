/*
 * A registration fragment that only inflates the spinner layout, and its onDestroyView just defers
 * to the base class.
 */
package com.mivatia.registration.ui.misc

import com.mivatia.registration.R
import com.mivatia.registration.ui.base.BaseRegistrationFragment
import com.mivatia.registration.util.extensions.IntercomRegistrationStep

class SpinnerFragment : BaseRegistrationFragment(R.layout.spinner_fragment) {
    override val logTag = "SpinnerFragment"

    /**
     * Null here means this screen gives no registration step.
     */
    override val intercomRegistrationStep: IntercomRegistrationStep? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
