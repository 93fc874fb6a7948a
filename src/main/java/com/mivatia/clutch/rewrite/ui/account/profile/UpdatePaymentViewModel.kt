/*
 * Lets a driver replace their stored card through Stripe. On creation it fetches a setup intent
 * client secret from ClutchService. The caller sets stripe and billingAddress, then calls
 * confirmSetupIntentParams, which turns the card data and billing address into a Stripe payment
 * method and pairs its id with the secret in setup confirmation params. updateCard then sends the
 * payment method id recorded by that step to the backend. networkCallActive and errorMessage are
 * LiveData for the screen to observe.
 */
package com.mivatia.clutch.rewrite.ui.account.profile

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.registration.data.model.BillingAddress
import com.mivatia.shared.data.ApiCall
import com.mivatia.shared.ui.base.viewmodel.BaseViewModel
import com.mivatia.shared.util.suspendWithMinTime
import com.mivatia.shared.util.extensions.getTwoLetterCountryName
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.plusAssign
import com.stripe.android.ApiResultCallback
import com.stripe.android.Stripe
import com.stripe.android.model.Address
import com.stripe.android.model.ConfirmSetupIntentParams
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

class UpdatePaymentViewModel : BaseViewModel() {

    val networkCallActive = MutableLiveData(false)
    val errorMessage = MutableLiveData<Boolean>()

    /**
     * Filled asynchronously by the init block and null until getDriverStripeSetupIntent returns a
     * result; while it is null, confirmSetupIntentParams posts an error instead of building
     * params.
     */
    private var stripeClientSecret: String? = null

    init {
        launch {
            ClutchService.getDriverStripeSetupIntent()?.let {
                stripeClientSecret = it.clientSecret
            }
        }
    }

    /**
     * Set by the caller before confirmSetupIntentParams, which uses it to create the payment
     * method.
     */
    var stripe: Stripe? = null
    var billingAddress: BillingAddress? = null

    suspend fun confirmSetupIntentParams(
        context: Context,
        card: PaymentMethodCreateParams.Card,
        name: String
    ): ConfirmSetupIntentParams? {
        networkCallActive += true
        stripeClientSecret?.let { clientSecret ->
            val billingDetails = getBillingDetails(name)
            val paymentMethodParams = PaymentMethodCreateParams.create(card, billingDetails)
            // Bridges Stripe's callback into the coroutine: it resumes with null on a Stripe error
            // or a null or empty id, and otherwise with params pairing the new payment method id
            // with the setup intent secret.
            return suspendCancellableCoroutine<ConfirmSetupIntentParams?> { cont ->
                stripe?.createPaymentMethod(
                    paymentMethodParams,
                    object : ApiResultCallback<PaymentMethod> {
                        override fun onError(e: Exception) {
                            Log.e(
                                UpdatePaymentViewModel::class.java.name,
                                e.message ?: context.getString(R.string.error_unknown)
                            )
                            cont.resume(null)
                        }

                        override fun onSuccess(result: PaymentMethod) {
                            val pmId = result.id
                            // Stored even when empty, so a later updateCard call sends whatever id
                            // Stripe returned.
                            paymentMethodId = pmId
                            if (pmId.isNotNullOrEmpty()) {
                                val setupParams =
                                    ConfirmSetupIntentParams.create(pmId!!, clientSecret)
                                cont.resume(setupParams)
                            } else {
                                cont.resume(null)
                            }
                        }
                    }
                )
            }
        } ?: run {
            // Tells the screen that no setup intent secret was available, so no Stripe call was
            // made.
            errorMessage += true
            return null
        }
    }

    private fun getBillingDetails(name: String): PaymentMethod.BillingDetails {
        // The country passes through getTwoLetterCountryName, and only a result of "GB" takes the
        // branch below that omits the state.
        val country = getTwoLetterCountryName(billingAddress?.country)

        // UK addresses are sent without a state
        return if (country == "GB") {
            PaymentMethod.BillingDetails.Builder().setName(name).setAddress(
                Address.Builder().setLine1(billingAddress?.address1).setLine2(billingAddress?.address2).setCity(billingAddress?.city)
                    .setPostalCode(billingAddress?.zip).setCountry(country)
                    .build()
            ).build()
        } else {
            PaymentMethod.BillingDetails.Builder().setName(name).setAddress(
                Address.Builder().setLine1(billingAddress?.address1).setLine2(billingAddress?.address2).setCity(billingAddress?.city)
                    .setPostalCode(billingAddress?.zip).setState(billingAddress?.state)
                    .setCountry(country)
                    .build()
            ).build()
        }
    }

    /**
     * Set by confirmSetupIntentParams when Stripe succeeds and null until then.
     */
    var paymentMethodId: String? = null

    suspend fun updateCard(): ApiCall<Any>? {
        networkCallActive += true
        var apiCall: ApiCall<Any>? = null
        // The backend call runs inside suspendWithMinTime, and its result is kept in apiCall so it
        // can be returned after the block.
        suspendWithMinTime {
            apiCall = ClutchService.updatePaymentInfo(paymentMethodId)
        }
        // Clears the busy flag that both this method and confirmSetupIntentParams set to true.
        networkCallActive += false
        return apiCall
    }
}
