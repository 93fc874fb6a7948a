/*
 * Android view model holding hooks that screens use: two lateinit slots that throw if read before
 * they are assigned, and a booking-modal hook that defaults to EMPTY.
 */
package com.mivatia.clutch.rewrite.ui.misc.injection

import android.app.Application
import com.mivatia.shared.ui.base.viewmodel.BaseAndroidViewModel

class MemberAppInjectionViewModel(application: Application) :
        BaseAndroidViewModel(application) {

    lateinit var productCatalogFilter: ProductCatalogFilterInjection<*>

    lateinit var odrScheduleBooking: OdrScheduleBookingInjection

    var odrScheduleBookingModal: OdrScheduleBookingModalInjection = OdrScheduleBookingModalInjection.EMPTY

}
