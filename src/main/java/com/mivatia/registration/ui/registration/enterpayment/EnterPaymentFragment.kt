/*
 * A registration screen that collects a card and a billing address, enables Next only once both
 * are usable, and then sets the card up through Stripe. When Next is clicked, the card and the
 * cardholder name go to the view model, which builds SetupIntent params, and `confirmSetupIntent`
 * is called. Stripe's result comes back through `onActivityResult`. On success, that handler
 * creates a Stripe token, updates the registration step and moves to the next step. The billing
 * address can come from a Places autocomplete activity (also returned through `onActivityResult`),
 * a manual capture dialog, prefilled data, or the home-address checkbox. Every input change calls
 * `enableNextButtonIfDataIsValid`, which reads the shared `registrationStepUpdateModel` in the
 * view model.
 */
package com.mivatia.registration.ui.registration.enterpayment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels

import com.mivatia.registration.R
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.ui.base.BaseRegistrationFragment
import com.mivatia.registration.util.extensions.IntercomRegistrationStep
import com.mivatia.registration.util.extensions.createAddressPickerIntent
import com.mivatia.registration.util.extensions.createCaptureAddressDialog
import com.mivatia.registration.util.extensions.parse
import com.mivatia.shared.util.extensions.debugOnly
import com.mivatia.shared.util.extensions.filterNulls
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.text
import com.mivatia.shared.util.extensions.hideKeyboard
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.onLongClick
import com.mivatia.shared.util.extensions.onTextChanged
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.setText
import com.mivatia.shared.util.extensions.showKeyboard
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.UI
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.stripe.android.ApiResultCallback
import com.stripe.android.SetupIntentResult
import com.stripe.android.model.StripeIntent
import com.stripe.android.view.CardInputListener
import com.stripe.android.view.CardMultilineWidget

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EnterPaymentFragment : BaseRegistrationFragment(R.layout.fragment_enter_payment) {
    companion object {
        /**
         * Marks the Places picker result so the `when` at the end of `onActivityResult` can tell
         * it apart from Stripe's setup result.
         */
        private const val AUTOCOMPLETE_REQUEST_CODE = 1000
    }

    override val logTag: String = "RegisterPayment"
    override val intercomRegistrationStep: IntercomRegistrationStep = IntercomRegistrationStep.RegisterPayment

    private val viewModel: EnterPaymentViewModel by viewModels()

    /**
     * Enables the Next button if we have data in our ViewModel containing all the values we need to perform an update
     * call.
     */
    private fun enableNextButtonIfDataIsValid() {
        // The check is posted to the UI dispatcher, so it runs after the current callback returns
        // rather than inline, and it reads views on the main thread.
        GlobalScope.launch(UI) {
            val nextButton = requireView().findViewById<Button>(R.id.enterPayment_next)
             viewModel.run {
                registrationStepUpdateModel?.let {
                    // Valid prefill data or an intermediate token already stored on the model
                    // means no new card is needed.
                    val stripeTokenIfNeeded = prefillDataIsValid || it.intermediateStripeToken.isNotNullOrEmpty()

                    // With no token and no valid prefill, both the name and the card are needed.
                    // Name "A" with every card field valid gives true, while an empty name gives
                    // false even with a complete card.
                    val paymentInfoValid = stripeTokenIfNeeded
                            || (
                            requireView().findViewById<TextInputLayout>(R.id.enterPayment_nameOnCard)?.text.isNotNullOrEmpty()
                                    && requireView().findViewById<CardMultilineWidget>(R.id.enterPayment_card).validateAllFields()
                    )

                    // A null billing address gives null, and `== true` turns that into false
                    // unless valid prefill data covers it.
                    val billingAddressInfoValid = prefillDataIsValid || it.billingAddress?.isValid() == true

                    nextButton.isEnabled = (paymentInfoValid && billingAddressInfoValid)
                } ?: run {
                    // With no update model there is nothing to submit, so Next stays disabled.
                    nextButton.isEnabled = false
                }
            }
        }
    }

    private fun launchPlaceAutoComplete() {
        // The current street text is passed to the picker intent. The request code sends the
        // picked place to the autocomplete branch of `onActivityResult`.
        startActivityForResult(
            registrationActivity.createAddressPickerIntent(
                requireView().findViewById<TextInputLayout>(R.id.enterPayment_streetAddress).text
            ),
            AUTOCOMPLETE_REQUEST_CODE
        )
    }

    private fun showEnterAddressManuallyDialog() {
        requireView().findViewById<TextInputLayout>(R.id.enterPayment_streetAddress).hideKeyboard()
        // The dialog starts from the address being edited, or else from the prefilled
        // registration's address. Its callback shows the chosen address, stores it on the model
        // and rechecks Next.
        registrationActivity.createCaptureAddressDialog(
            viewModel.registrationStepUpdateModel?.billingAddress ?: RegistrationDataStore.Registration.prefillRegistrationModel.value?.billingAddress
        ) { address ->
            requireView().findViewById<TextInputLayout>(R.id.enterPayment_streetAddress).hideKeyboard()

            requireView().findViewById<TextInputLayout>(R.id.enterPayment_streetAddress).setText(address.toString())
            // If there is no update model, the safe call stores nothing, yet the field above still
            // shows the address.
            viewModel.registrationStepUpdateModel?.billingAddress = address
            enableNextButtonIfDataIsValid()
        }.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Handle the result from Stripe
        viewModel.run {
            // Every activity result is offered to Stripe first. The returned flag is ignored, so
            // the autocomplete `when` below still runs afterwards.
            stripe?.onSetupResult(
                requestCode,
                data,
                object : ApiResultCallback<SetupIntentResult> {
                    override fun onSuccess(result: SetupIntentResult) {
                        // Only a Succeeded intent moves on; any other status raises
                        // `errorMessage`, which the watcher in `onViewCreated` shows as a
                        // snackbar.
                        if (result.intent.status == StripeIntent.Status.Succeeded) {
                            // Setup completed successfully
                            launch {
                                // When this returns false, the launch stops here. The lambda shows
                                // the message, or `error_unknown` when the message is null, then
                                // hides the spinner and rechecks Next so the user can retry.
                                if (!viewModel.createStripeTokenForCard { message: String? ->
                                        Snackbar.make(
                                            requireView().findViewById<ConstraintLayout>(R.id.enterPayment_root),
                                            message ?: registrationActivity.strings[R.string.error_unknown],
                                            Snackbar.LENGTH_LONG
                                        ).show()
                                        registrationActivity.hideProgressSpinner()
                                        enableNextButtonIfDataIsValid()
                                    }
                                ) return@launch

                                // This suspends until the step update finishes, and its result
                                // chooses between advancing and resetting.
                                val success = viewModel.updateRegistrationStep()

                                // The spinner and the views must be touched on the UI dispatcher.
                                withContext(UI) {
                                    registrationActivity.hideProgressSpinner()

                                    if (success) {
                                        // If we successfully moved to this step, move to the next step
                                        registrationActivity.viewModel.moveToNextStep()
                                    } else {
                                        // Something weird happened here. Clear the card entry and try again
                                        requireView().findViewById<CardMultilineWidget>(R.id.enterPayment_card)
                                            ?.clear()

                                        requireView().findViewById<ConstraintLayout>(R.id.enterPayment_root)
                                            ?.snackbar(R.string.error_unknown)
                                        enableNextButtonIfDataIsValid()
                                    }
                                }
                            }
                        } else {
                            // The Next button was disabled on click, so this recheck is what turns
                            // it back on.
                            viewModel.errorMessage.plusAssign(true)
                            enableNextButtonIfDataIsValid()
                        }
                    }

                    override fun onError(e: Exception) {
                        // Setup failed – allow retrying
                        viewModel.logCardEntryAttempt(e.message)
                        Log.e(EnterPaymentFragment::class.java.name, e.message ?: resources.getString(R.string.error_unknown))
                        Snackbar.make(
                            requireView().findViewById<ConstraintLayout>(R.id.enterPayment_root)!!,
                            registrationActivity.strings[R.string.error_unknown],
                            Snackbar.LENGTH_LONG
                        ).show()
                        registrationActivity.hideProgressSpinner()
                        enableNextButtonIfDataIsValid()
                    }
                }
            )
        }

        when (requestCode) {
            AUTOCOMPLETE_REQUEST_CODE -> {
                // `runCatching` turns a null intent (for example a cancelled picker) or a failed
                // parse into a null place, which then changes nothing.
                val place: Place? = runCatching { Autocomplete.getPlaceFromIntent(data!!) }.getOrNull()
                place?.let {
                    // `parse` splits the place into the text shown in the field and the address
                    // object, and folds in the current suite/apt text.
                    val (streetAddress, billingAddress) = it.parse(
                        requireView().findViewById<TextInputLayout>(R.id.enterPayment_suiteApt).text
                    )

                    requireView().findViewById<TextInputLayout>(R.id.enterPayment_streetAddress).setText(streetAddress)
                    viewModel.registrationStepUpdateModel?.billingAddress = billingAddress
                    enableNextButtonIfDataIsValid()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This makes sure no spinner is showing when the view first appears.
        registrationActivity.hideProgressSpinner()

        view.run {
            // Check for errors
            viewModel.errorMessage watch {
                // Every error raised on the view model shows the same generic snackbar and stops
                // the spinner.
                Snackbar.make(
                    requireView().findViewById<ConstraintLayout>(R.id.enterPayment_root),
                    registrationActivity.strings[R.string.error_unknown],
                    Snackbar.LENGTH_LONG
                ).show()
                registrationActivity.hideProgressSpinner()
            }

            // Null prompts are filtered out, so the subtitle keeps its last non-null text.
            requireView().findViewById<TextView>(R.id.enterPayment_subtitle).bindTo(viewModel.enterPaymentPrompt.filterNulls())

            // `it` is the clicked button and is disabled below while the submission runs.
            requireView().findViewById<Button>(R.id.enterPayment_next).onClick { val it = this
                // Attach the card info from CardMultilineWidget to a PaymentMethodCreateParams object
                val card = requireView().findViewById<CardMultilineWidget>(R.id.enterPayment_card).paymentMethodCard
                val nameOnCard = requireView().findViewById<TextInputLayout>(R.id.enterPayment_nameOnCard).text

                // There are three cases. With no card and valid prefill, Stripe is skipped. With a
                // card and a name, the card is sent to Stripe. Anything else makes the click do
                // nothing.
                if (card == null && viewModel.prefillDataIsValid) {
                    registrationActivity.viewModel.moveToNextStep()
                } else if (card != null && nameOnCard != null) {
                    // The button is disabled so a second tap can't start a second setup. The error
                    // and retry paths turn it back on through `enableNextButtonIfDataIsValid`.
                    it.isEnabled = false
                    registrationActivity.showProgressSpinner()

                    // The name is kept on the view model before the async setup so later steps can
                    // read it.
                    viewModel.cardholderName = nameOnCard

                    launch {
                        // Confirm a SetupIntent with the entered card
                        val setupIntentParams = viewModel.confirmSetupIntentParams(registrationActivity, card, nameOnCard)
                        if (setupIntentParams != null) {
                            // The fragment is passed as the host, so Stripe's result comes back
                            // through this fragment's `onActivityResult`.
                            viewModel.stripe?.confirmSetupIntent(this@EnterPaymentFragment, setupIntentParams)
                        } else {
                            viewModel.errorMessage.plusAssign(true)
                        }
                    }
                }
            }

            // The checkbox only publishes its state. The watcher below applies it, so the view
            // follows the view model's value.
            requireView().findViewById<CheckBox>(R.id.enterPayment_useHomeAddress).setOnCheckedChangeListener { _, isChecked -> viewModel.useHomeAddressChecked.plusAssign(isChecked) }
            viewModel.useHomeAddressChecked watch { shouldUseHomeAddress ->
                requireView().findViewById<TextInputLayout>(R.id.enterPayment_streetAddress).gone(shouldUseHomeAddress)
                requireView().findViewById<TextInputLayout>(R.id.enterPayment_suiteApt).gone(shouldUseHomeAddress)
                requireView().findViewById<Button>(R.id.enterPayment_enterAddressManually).gone(shouldUseHomeAddress)

                // Setting the same value again doesn't fire the listener, because `CompoundButton`
                // only notifies on a real change, so this never loops.
                requireView().findViewById<CheckBox>(R.id.enterPayment_useHomeAddress).isChecked = shouldUseHomeAddress
            }

            // A click on the layout, a click on the edit text, or focus gained by the edit text
            // all open the picker, so the field can't be typed into directly.
            requireView().findViewById<TextInputLayout>(R.id.enterPayment_streetAddress).onClick { launchPlaceAutoComplete() }
            requireView().findViewById<TextInputLayout>(R.id.enterPayment_streetAddress).editText.onClick { launchPlaceAutoComplete() }
            requireView().findViewById<TextInputLayout>(R.id.enterPayment_streetAddress).editText?.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) launchPlaceAutoComplete() }

            // Picker and dialog results set this text, so Next is rechecked whenever it changes.
            requireView().findViewById<TextInputLayout>(R.id.enterPayment_streetAddress).onTextChanged {
                enableNextButtonIfDataIsValid()
            }

            requireView().findViewById<TextInputLayout>(R.id.enterPayment_suiteApt).onTextChanged {
                // The suite text becomes `address2` on a copy of the current address. While no
                // address exists, the result stays null.
                viewModel.registrationStepUpdateModel?.billingAddress = viewModel.registrationStepUpdateModel?.billingAddress?.copy(address2 = this)
            }

            // Each card field event rechecks Next, because `validateAllFields` changes as the
            // fields fill in.
            requireView().findViewById<CardMultilineWidget>(R.id.enterPayment_card).setCardInputListener(object : CardInputListener {
                override fun onFocusChange(focusField: String) {
                    enableNextButtonIfDataIsValid()
                }

                override fun onCardComplete() {
                    enableNextButtonIfDataIsValid()
                }

                override fun onExpirationComplete() {
                    enableNextButtonIfDataIsValid()
                }

                override fun onCvcComplete() {
                    enableNextButtonIfDataIsValid()
                }

                override fun onPostalCodeComplete() {
                    enableNextButtonIfDataIsValid()
                }
            })

            requireView().findViewById<TextInputLayout>(R.id.enterPayment_nameOnCard).onTextChanged {
                enableNextButtonIfDataIsValid()
            }

            requireView().findViewById<Button>(R.id.enterPayment_enterAddressManually).onClick { showEnterAddressManuallyDialog() }
            // A prefilled address replaces the stored one and clears the suite field, so no suite
            // from an earlier address is shown with it.
            viewModel.prefillBillingAddressValue watch {
                it?.let { address ->
                    viewModel.registrationStepUpdateModel?.billingAddress = address
                    requireView().findViewById<TextInputLayout>(R.id.enterPayment_streetAddress).setText(address.toString())
                    requireView().findViewById<TextInputLayout>(R.id.enterPayment_suiteApt).setText(null)
                    enableNextButtonIfDataIsValid()
                }
            }

            // In debug builds, a long press on the title fills a test name and advances the card
            // number through a fixed list. After the last entry, or from any number not in the
            // list, it wraps to the first.
            this@EnterPaymentFragment.context.debugOnly {
                requireView().findViewById<TextView>(R.id.enterPayment_title).onLongClick {
                    requireView().findViewById<TextInputLayout>(R.id.enterPayment_nameOnCard).setText("John Smith")
                    requireView().findViewById<CardMultilineWidget>(R.id.enterPayment_card).let { card ->
                        val nextCardNumber = when (card.card?.number) {
                            null -> "4242424242424242"
                            "4242424242424242" -> "5555555555554444"
                            "5555555555554444" -> "4000000000000069"
                            "4000000000000069" -> "4000000000000127"
                            "4000000000000127" -> "4000000000000119"
                            else -> "4242424242424242"
                        }

                        card.setCardNumber(nextCardNumber)
                        requireView().findViewById<CardMultilineWidget>(R.id.enterPayment_card).showKeyboard()
                    }
                }
            }

            // This sets the starting state of Next once all listeners and watchers are in place.
            enableNextButtonIfDataIsValid()
        }
    }
}
