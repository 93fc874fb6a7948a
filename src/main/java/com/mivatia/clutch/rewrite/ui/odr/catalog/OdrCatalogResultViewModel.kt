/*
 * Supplies ODR vehicle results to the shared catalog filter flow. The results are scoped by the
 * start and end of the booking schedule held in odrBookingScheduleData.
 */
package com.mivatia.clutch.rewrite.ui.odr.catalog

import androidx.lifecycle.MutableLiveData
import com.mivatia.clutch.rewrite.data.models.OdrBookingScheduleData
import com.mivatia.clutch.rewrite.data.models.OdrCatalogResult
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.ui.misc.catalogfilter.BaseCatalogFilterViewModel

class OdrCatalogResultViewModel : BaseCatalogFilterViewModel<OdrCatalogResult>() {

    val odrBookingScheduleData = MutableLiveData<OdrBookingScheduleData>()


    /**
     * Sends the current active filter values with start and end. Both are null until
     * odrBookingScheduleData has a value.
     */
    override suspend fun getResults() =
        ClutchService.getOdrVehicles(activeFilters.values.toList(), start, end)

    /**
     * Read on every access, so each fetch uses the latest schedule.
     */
    val start get() = odrBookingScheduleData.value?.start
    val end get() = odrBookingScheduleData.value?.end
}
