/*
 * Runs the payment step of registration: it picks which saved address to prefill, builds a card
 * payment method through the Stripe SDK, and turns it into a server-side intermediate token. The
 * init block loads the Stripe public key and the setup-intent client secret, which
 * confirmSetupIntentParams needs. That method creates the payment method and records its id in
 * paymentMethodId. createStripeTokenForCard then sends that id, with cardholderName, to the
 * repository and stores the returned intermediate id on registrationStepUpdateModel. Errors reach
 * the screen through errorMessage, or through the callback passed to createStripeTokenForCard.
 */
package com.mivatia.registration.ui.registration.enterpayment

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.mivatia.registration.R
import com.mivatia.registration.data.RegistrationDataStore.Registration
import com.mivatia.registration.data.model.BillingAddress
import com.mivatia.registration.data.model.IntermediateStripeToken
import com.mivatia.registration.ui.registration.BaseRegistrationStepViewModel
import com.mivatia.shared.util.extensions.isNotNull
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.isNull
import com.mivatia.shared.util.extensions.getTwoLetterCountryName
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.rangeTo
import com.stripe.android.ApiResultCallback
import com.stripe.android.Stripe
import com.stripe.android.model.Address
import com.stripe.android.model.ConfirmSetupIntentParams
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class EnterPaymentViewModel : BaseRegistrationStepViewModel() {

    private val prefillBillingAddress: LiveData<BillingAddress?> = Registration.prefillRegistrationModel..{ model ->
        model?.billingAddress
    }
    private val prefillHomeAddress: LiveData<BillingAddress?> = Registration.prefillRegistrationModel..{ model ->
        model?.homeAddress
    }

    /**
     * The payment prompt text from the registration data, or null at any missing level.
     */
    val enterPaymentPrompt: LiveData<String?> = Registration.registrationData..{ data ->
        data?.registrationPrompts?.enterPayment?.payment
    }

    /**
     * Flagged with true when confirmSetupIntentParams finds the Stripe key or client secret not
     * yet loaded.
     */
    val errorMessage = MutableLiveData<Boolean>()

    val useHomeAddressChecked = MutableLiveData<Boolean>()
    /**
     * Emits the home address while the box is checked and the billing address otherwise; nothing
     * is emitted until useHomeAddressChecked has a value, which init provides.
     */
    val prefillBillingAddressValue: LiveData<BillingAddress?> = Transformations.switchMap(useHomeAddressChecked) { useHome ->
        when (useHome) {
            true -> prefillHomeAddress
            false -> prefillBillingAddress
        }
    }
    /**
     * Must be set before createStripeTokenForCard, which otherwise reports false.
     */
    var cardholderName: String? = null
    /**
     * Set by confirmSetupIntentParams on every successful Stripe response, even when the id is
     * empty.
     */
    var paymentMethodId: String? = null
    var stripe: Stripe? = null
    private var stripePublicKey: String? = null
    private var stripeClientSecret: String? = null

    init {
        // Both values load asynchronously, so confirmSetupIntentParams reports an error if it runs
        // before this coroutine finishes.
        launch {
            stripePublicKey = registrationRepository.getStripePublicKey()
            stripeClientSecret = registrationRepository.getRegistrationStripeSetupIntent(registrationId)?.clientSecret
        }
        val prefillBillingAddress = Registration.prefillRegistrationModel.value?.billingAddress
        val prefillHomeAddress = Registration.prefillRegistrationModel.value?.homeAddress
        // The home address is preselected when there is no billing address or it equals the home
        // one; a billing address that differs from the home address leaves the box unchecked.
        val useHomeAddress = prefillBillingAddress.isNull() ||
                (prefillBillingAddress.isNotNull() && prefillBillingAddress == prefillHomeAddress)
        useHomeAddressChecked.plusAssign(useHomeAddress)
    }

    /**
     * Always reads the prefill model's billingAddress, whatever useHomeAddressChecked holds, plus
     * its phone and email.
     */
    private fun getBillingDetails(cardholderName: String): PaymentMethod.BillingDetails {
        val prefillRegistrationModel = Registration.prefillRegistrationModel.value
        val phone = prefillRegistrationModel?.phoneNumber
        val email = prefillRegistrationModel?.emailAddress
        val address = prefillRegistrationModel?.billingAddress
        // The result is compared with "GB" below; for any other value the state is sent as well.
        val country = getTwoLetterCountryName(address?.country)

        // GB addresses are sent without a state
        return when (country) {
            "GB" -> PaymentMethod.BillingDetails.Builder()
                    .setName(cardholderName)
                    .setPhone(phone)
                    .setEmail(email)
                    .setAddress(
                            Address.Builder()
                                    .setLine1(address?.address1)
                                    .setLine2(address?.address2)
                                    .setCity(address?.city)
                                    .setPostalCode(address?.zip)
                                    .setCountry(country)
                                    .build()
                    )
                    .build()
            else -> PaymentMethod.BillingDetails.Builder()
                    .setName(cardholderName)
                    .setPhone(phone)
                    .setEmail(email)
                    .setAddress(
                            Address.Builder()
                                    .setLine1(address?.address1)
                                    .setLine2(address?.address2)
                                    .setCity(address?.city)
                                    .setPostalCode(address?.zip)
                                    .setState(address?.state)
                                    .setCountry(country)
                                    .build()
                    )
                    .build()
        }
    }

    /**
     * Suspends until Stripe answers and returns the params for confirming the setup intent, or
     * null if the key or secret is missing, Stripe fails, or the new id is empty.
     */
    suspend fun confirmSetupIntentParams(context: Context, paymentMethodCreateParams: PaymentMethodCreateParams.Card, cardholderName: String): ConfirmSetupIntentParams? {
        val publicKey = stripePublicKey
        if(publicKey == null){
            errorMessage.plusAssign(true)
            return null
        }
        val clientSecret = stripeClientSecret
        if(clientSecret == null){
            errorMessage.plusAssign(true)
            return null
        }
        val billingDetails = getBillingDetails(cardholderName)
        // Merges the card fields with the billing details built from the prefill model.
        val params = PaymentMethodCreateParams.create(paymentMethodCreateParams, billingDetails)
        return suspendCancellableCoroutine { continuation ->
            stripe = Stripe(context.applicationContext, publicKey)
            stripe?.createPaymentMethod(params, object: ApiResultCallback<PaymentMethod>{
                override fun onError(e: Exception) {
                    // Falls back to the generic error string when the exception has no message.
                    Log.e(EnterPaymentViewModel::class.java.name, e.message ?: context.getString(R.string.error_unknown))
                    continuation.resume(null)
                }

                override fun onSuccess(result: PaymentMethod) {
                    val id = result.id
                    paymentMethodId = id
                    // The null-or-empty check is what makes the !! below hold.
                    if(id.isNotNullOrEmpty()){
                        continuation.resume(
                                ConfirmSetupIntentParams.create(id!!, clientSecret)
                        )
                    }else{
                        continuation.resume(null)
                    }
                }
            })
        }
    }

    /**
     * Resumes true at once if an intermediate token already exists in the prefill model or the
     * step update.
     */
    suspend fun createStripeTokenForCard(function: (String?) -> Unit) = suspendCancellableCoroutine<Boolean> { continuation ->
        if (Registration.prefillRegistrationModel.value?.intermediateStripeToken.isNotNullOrEmpty() || registrationStepUpdateModel?.intermediateStripeToken.isNotNullOrEmpty()){
            continuation.resume(true)
            return@suspendCancellableCoroutine
        }
        val cardholderName = cardholderName
        // In the failure branches the coroutine is resumed first, then the callback gets null, so
        // the caller sees false with no message.
        if(cardholderName == null){
            continuation.resume(false)
            function(null)
            return@suspendCancellableCoroutine
        }
        val paymentMethodId = paymentMethodId
        // A null id here means confirmSetupIntentParams has not yet succeeded.
        if(paymentMethodId == null){
            continuation.resume(false)
            function(null)
            return@suspendCancellableCoroutine
        }
        launch {
            val email = Registration.prefillRegistrationModel.value?.emailAddress
            val result = registrationRepository.sendStripeToken(paymentMethodId, cardholderName, email, registrationId)
            if(result.success){
                // Only the intermediate id is kept, and a later call then takes the early exit
                // above.
                registrationStepUpdateModel?.intermediateStripeToken = (result.data as IntermediateStripeToken?)?.intermediateId
            }else{
                // Gets the repository's message on failure; it is passed on even when null.
                function(result.message)
            }
            continuation.resume(result.success)
        }
    }

    /**
     * True only when the prefill model has a non-empty intermediate token and a billing address
     * that passes isValid; a null model or address gives false.
     */
    val prefillDataIsValid: Boolean
        get() = Registration.prefillRegistrationModel.value?.run {
            intermediateStripeToken.isNotNullOrEmpty()
                    && billingAddress?.isValid() ?: false
        } ?: false

    /**
     * Runs in viewModelScope, so the request is cancelled when the view model is cleared; the Job
     * is returned to the caller.
     */
    fun logCardEntryAttempt(message: String?): Job = viewModelScope.launch {
        registrationRepository.logCardEntryAttempt(message, registrationId)
    }
}
