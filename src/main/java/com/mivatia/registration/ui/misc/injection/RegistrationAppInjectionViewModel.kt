/*
 * Holds the two address-search hooks; both are lateinit, so reading either before it is assigned
 * throws UninitializedPropertyAccessException.
 */
package com.mivatia.registration.ui.misc.injection

import android.app.Application
import com.mivatia.shared.ui.base.viewmodel.BaseAndroidViewModel

class RegistrationAppInjectionViewModel(application: Application) : BaseAndroidViewModel(application) {
    lateinit var searchAddress: SearchAddressInjection
    lateinit var detailSearchAddress: DetailSearchAddressInjection
}
