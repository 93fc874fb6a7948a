/*
 * Holds the state of the product-detail screen: the loaded product, the chosen booking window and
 * the option values picked for each axis. The date range is derived from the schedule data. The
 * estimated-charges loader and the insurance check both read the current values of these fields
 * when they run, so the fields should be filled before either is used.
 */
package com.mivatia.clutch.rewrite.ui.odr.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mivatia.clutch.rewrite.data.models.ChargesSummaryWrapper
import com.mivatia.clutch.rewrite.data.models.EstimateCharges
import com.mivatia.clutch.rewrite.data.models.ExistingInsuranceDocument
import com.mivatia.clutch.rewrite.data.models.OdrBookingScheduleData
import com.mivatia.clutch.rewrite.data.models.OdrProductDetails
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.model.AxisValue
import com.mivatia.shared.data.ApiCall
import com.mivatia.shared.ui.base.viewmodel.BaseViewModel
import com.mivatia.shared.util.RemoteLiveData
import com.mivatia.shared.util.extensions.rangeTo
import kotlin.ranges.ClosedRange
import org.joda.time.DateTime

public class OdrProductDetailViewModel : BaseViewModel() {
    public var details: MutableLiveData<OdrProductDetails> = MutableLiveData()
    public val odrBookingScheduleData: MutableLiveData<OdrBookingScheduleData> = MutableLiveData()
    /**
     * Maps schedule data to a start..end range, or to null when there is no schedule data.
     */
    public val dateRange: LiveData<ClosedRange<DateTime>?> =
            odrBookingScheduleData.rangeTo { it?.let { it.start .. it.end } }
    /**
     * Keys are axis names; a null value means no choice, and getBookingOptions drops those
     * entries.
     */
    public var checkedAxisValues: MutableMap<String, String?> = mutableMapOf()

    public var hasAvailableBenefits: Boolean = false

    public val estimatedCharges: RemoteLiveData<ApiCall<ChargesSummaryWrapper>> by RemoteLiveData(viewModelScope) {
        // If no product details are loaded, run is skipped and the loader gets null instead of a
        // service call; missing date bounds are passed as null.
        details.value?.run {
            ClutchService.getProductPlanEstimatedCharges(
                    ProductType.RENTAL,
                    id,
                    dateRange.value?.start,
                    dateRange.value?.endInclusive,
                    EstimateCharges(getBookingOptions())
            )
        }
    }

    public fun getBookingOptions(): List<AxisValue> {
        // For example, {"color" to "red", "size" to null} yields a single AxisValue("color",
        // "red").
        return checkedAxisValues.mapNotNull { (key, value) ->
            value?.let { AxisValue(key, it) }
        }
    }

    public suspend fun checkInsuranceStatus(): ExistingInsuranceDocument? {
        // Uses the current range bounds, passing null for both when no schedule has been set.
        return ClutchService.checkInsuranceStatus(dateRange.value?.start, dateRange.value?.endInclusive)
    }

}
