/*
 * Contract a host supplies to the ODR schedule-booking screen: a view model, optional starting
 * schedule data, and a callback that receives the chosen data.
 */
package com.mivatia.clutch.rewrite.ui.misc.injection

import com.mivatia.clutch.rewrite.data.models.OdrBookingScheduleData
import com.mivatia.clutch.rewrite.ui.bookings.odrbooking.OdrScheduleBookingViewModel

interface OdrScheduleBookingInjection {

    val viewModel: OdrScheduleBookingViewModel

    val initialDateTimeLocation: OdrBookingScheduleData?

    fun onDatesSelected(data: OdrBookingScheduleData)

}
