/*
 * Holds the subscription price tiers and any applied discount for the plan chooser.
 * updatePricingPlans is suspended while ClutchService fetches both. On success, it publishes the
 * results into the two LiveData fields that observers read.
 */
package com.mivatia.clutch.rewrite.ui.mvs.chooseaplan

import androidx.lifecycle.MutableLiveData
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.data.model.AppliedDiscount
import com.mivatia.registration.data.model.PriceTier
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.ui.base.viewmodel.BaseViewModel
import com.mivatia.shared.util.extensions.orNull
import com.mivatia.shared.util.extensions.plusAssign

class MvsChooseAPlanViewModel: BaseViewModel() {

    val priceTiers = MutableLiveData<List<PriceTier>>(listOf())
    val appliedDiscount = MutableLiveData<AppliedDiscount>()

    /**
     * Uses the stored referral id as the discount code when discountCode.orNull() yields null. The
     * rooftop id always comes from ClientPreferences. The call's result is returned to the caller,
     * so it can also react to failure.
     */
    suspend fun updatePricingPlans(plan : String? = null, discountCode : String? = null, referralCode : String? = null) =
        ClutchService.getPriceTiersAndAppliedDiscounts(ProductType.SUBSCRIPTION, ClientPreferences.rooftopId, plan.orNull(), discountCode.orNull() ?: RegistrationDataStore.Auth.referralId.value, referralCode.orNull())
            .onSuccess {
                // Both fields are written from the same response, so observers see tiers and
                // discount from one fetch.
                priceTiers += it?.priceTiers
                appliedDiscount += it?.appliedDiscount
            }
}
