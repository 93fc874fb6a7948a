/*
 * Holds one replaceable InsuranceInjection, which starts as the EMPTY object so readers never find
 * it unset.
 */
package com.mivatia.registration.ui.misc

import android.app.Application
import com.mivatia.registration.ui.misc.injection.InsuranceInjection
import com.mivatia.shared.ui.base.viewmodel.BaseAndroidViewModel

class RegistrationInjectionViewModel(application: Application) : BaseAndroidViewModel(application) {
    var insurance: InsuranceInjection = InsuranceInjection.EMPTY
}
