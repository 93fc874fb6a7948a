/*
 * Lets the user replace the saved payment card by building a Stripe client from a fetched public
 * key, collecting card, cardholder name and billing address, and confirming a setup intent.
 * Stripe's setup result and the address picker's result both return through onActivityResult and
 * are told apart by request code. When setup succeeds, the view model's updateCard call runs and
 * the screen navigates up. UpdatePaymentViewModel holds the shared state: the Stripe client, the
 * billing address, the networkCallActive flag that disables the form, and an errorMessage signal
 * that clears that flag and shows a generic error.
 */
package com.mivatia.clutch.rewrite.ui.account.profile

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels

import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.registration.ui.registration.enterpayment.EnterPaymentFragment
import com.mivatia.registration.util.extensions.createAddressPickerIntent
import com.mivatia.registration.util.extensions.createCaptureAddressDialog
import com.mivatia.registration.util.extensions.parse
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccessWithMessage
import com.mivatia.shared.util.BKG
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.UI
import com.mivatia.shared.util.rangeTo
import com.mivatia.shared.util.extensions.debugOnly
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.checkRequiredField
import com.mivatia.shared.util.extensions.text
import com.mivatia.shared.util.extensions.hideKeyboard
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.onLongClick
import com.mivatia.shared.util.extensions.postApply
import com.mivatia.shared.util.extensions.setText
import com.mivatia.shared.util.extensions.setUpRequiredField
import com.mivatia.shared.util.extensions.showKeyboard
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.material.textfield.TextInputLayout
import com.stripe.android.ApiResultCallback
import com.stripe.android.SetupIntentResult
import com.stripe.android.Stripe
import com.stripe.android.model.ConfirmSetupIntentParams
import com.stripe.android.model.StripeIntent
import com.stripe.android.view.CardMultilineWidget

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UpdatePaymentFragment : BaseMainFragment(R.layout.fragment_update_payment) {

    override val logTag: String get() = "UpdateCreditCard"

    /**
     * viewModels() scopes this to the fragment, so the Stripe client, address and flags survive
     * configuration changes but not leaving the screen.
     */
    private val updatePaymentViewModel: UpdatePaymentViewModel by viewModels()

    companion object {
        // Request code given to startActivityForResult for the address picker, so onActivityResult
        // can tell its result apart from Stripe's.
        private const val AUTOCOMPLETE_REQUEST_CODE = 1000
    }

    /**
     * Each result goes first to the Stripe client, if one has been built, and then to the
     * autocomplete check. Neither handler excludes the other, so they rely on the two request
     * codes differing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        updatePaymentViewModel.stripe?.onSetupResult(requestCode, data, object : ApiResultCallback<SetupIntentResult> {

            override fun onSuccess(result: SetupIntentResult) {

                val status = result.intent.status

                // Only a Succeeded status saves the card on the server. Any other status raises
                // errorMessage, whose watcher clears the busy flag and shows the generic error.
                when (status) {
                    StripeIntent.Status.Succeeded -> {
                        // The implicit receiver for launch is the fragment, not the callback
                        // object, so the fragment serves as the coroutine scope for the server
                        // update.
                        launch {
                            val call = updatePaymentViewModel.updateCard()

                            // Both handlers are chained on the same result. Each shows the
                            // server's message when there is one and a local string otherwise, and
                            // only success leaves the screen.
                            call
                                .onSuccessWithMessage { message ->
                                    requireView().findViewById<ConstraintLayout>(R.id.updatePayment_root).snackbar(message ?: strings[R.string.payment_method_updated])
                                    navController.navigateUp()
                                }
                                .onFailureWithMessage { errorMessage ->
                                    requireView().findViewById<ConstraintLayout>(R.id.updatePayment_root).snackbar(errorMessage ?: strings[R.string.oops_something_went_wrong])
                                }

                        }

                        updatePaymentViewModel.networkCallActive += false
                    }
                    else -> {
                        updatePaymentViewModel.errorMessage.value = true
                    }
                }
            }

            // Reached when Stripe cannot deliver a result. It logs the exception message, or a
            // fallback string when there is none, shows the generic error and clears the busy flag
            // so the form can be used again.
            override fun onError(e: Exception) {
                Log.e(EnterPaymentFragment::class.java.name, e.message ?: getString(R.string.error_unknown))

                requireView().findViewById<ConstraintLayout>(R.id.updatePayment_root).snackbar(strings[R.string.oops_something_went_wrong])

                updatePaymentViewModel.networkCallActive += false
            }
        })

        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {

            // A null data fails at !!, and any other failure from getPlaceFromIntent is caught the
            // same way. Either way the place becomes null, so a cancelled or failed pick leaves
            // both the field and the stored address unchanged.
            val place: Place? =
                try {
                    Autocomplete.getPlaceFromIntent(data!!)
                } catch (e: Throwable) {
                    null
                }

            place?.let {
                // parse uses the current suite/apt text and yields two values: the street text to
                // display and the billing address to store. The shown text and the stored address
                // are kept separately, which is why validation checks billingAddress rather than
                // the field.
                val (streetAddress, billingAddress) = it.parse(
                    requireView().findViewById<TextInputLayout>(R.id.updatePayment_suiteApt).text,
                )

                requireView().findViewById<TextInputLayout>(R.id.updatePayment_streetAddress).setText(streetAddress)
                updatePaymentViewModel.billingAddress = billingAddress
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //  create stripe object

        // The view model is made here, on the main thread; the background block below only uses it.
        val updatePaymentViewModel = updatePaymentViewModel

        // The Places SDK must be initialized before the picker intent built in
        // launchPlaceAutoComplete is started.
        Places.initialize(view.context, strings[R.string.map_key])

        // The key is fetched in the background, so the form appears before the Stripe client
        // exists. Until the client is assigned, the stripe?. calls in onActivityResult and in the
        // Next handler do nothing.
        GlobalScope.launch(BKG) {

            val publicStripeKey = ClutchService.getStripePublicKey()?.key

            // A null key fails at !!, and a constructor failure is caught as well. Both are logged
            // and leave stripe null.
            updatePaymentViewModel.stripe =
                try {
                    Stripe(view.context, publicStripeKey!!)
                } catch (e: Throwable) {
                    Logger.error(UpdatePaymentFragment::class.java.simpleName, e)
                    null
                }

            if (updatePaymentViewModel.stripe == null) {

                // The view may be gone by the time this runs, so it is checked first. Without a
                // Stripe client the screen shows a message and navigates up instead of staying
                // open.
                UI.rangeTo {
                    if (getView() != null) {
                        requireView().findViewById<ConstraintLayout>(R.id.updatePayment_root).snackbar(R.string.unable_to_connect_to_stripe)
                        navController.navigateUp()
                    }
                }
            }
        }

        //  observe error and network call active

        updatePaymentViewModel.networkCallActive.watch { networkCallActive ->

            showAppBarProgress(networkCallActive)

            // Every input and both buttons follow the flag, so the card cannot be edited or
            // submitted again while a call is active.
            requireView().findViewById<Button>(R.id.updatePayment_next).isEnabled = !networkCallActive
            requireView().findViewById<CardMultilineWidget>(R.id.updatePayment_card).isEnabled = !networkCallActive
            requireView().findViewById<TextInputLayout>(R.id.updatePayment_nameOnCard).isEnabled = !networkCallActive
            requireView().findViewById<TextInputLayout>(R.id.updatePayment_streetAddress).isEnabled = !networkCallActive
            requireView().findViewById<TextInputLayout>(R.id.updatePayment_suiteApt).isEnabled = !networkCallActive
            requireView().findViewById<Button>(R.id.updatePayment_enterAddressManually).isEnabled = !networkCallActive
        }

        // Raising errorMessage is enough to end the busy state, because this watcher clears it
        // before showing the generic error.
        updatePaymentViewModel.errorMessage.watch {
            updatePaymentViewModel.networkCallActive += false

            requireView().findViewById<ConstraintLayout>(R.id.updatePayment_root).snackbar(strings[R.string.oops_something_went_wrong])
        }

        //  next clicked

        requireView().findViewById<Button>(R.id.updatePayment_next).onClick {

            // check for any invalid fields

            if (!checkIsDataValidAndShowAnyErrors()) return@onClick

            // A null name ends the click without any message.
            val nameOnCard = requireView().findViewById<TextInputLayout>(R.id.updatePayment_nameOnCard).text ?: return@onClick
            // paymentMethodCard is null when the widget cannot produce card parameters, and the
            // user then sees the generic error.
            val cardDetails = requireView().findViewById<CardMultilineWidget>(R.id.updatePayment_card).paymentMethodCard ?: run {
                this.snackbar(strings[R.string.oops_something_went_wrong])
                return@onClick
            }
            // The context is read once before launching, so the coroutine gets a non-null value.
            val ctx = context ?: return@onClick

            // When confirmSetupIntentParams returns null, errorMessage is raised. Otherwise the
            // Stripe client starts confirmation with this fragment as host, and the outcome
            // arrives in onActivityResult.
            GlobalScope.launch {
                val setupIntentParams: ConfirmSetupIntentParams? = updatePaymentViewModel.confirmSetupIntentParams(
                    ctx,
                    cardDetails,
                    nameOnCard,
                )

                if (setupIntentParams != null) {
                    updatePaymentViewModel.stripe?.confirmSetupIntent(this@UpdatePaymentFragment, setupIntentParams)
                } else {
                    updatePaymentViewModel.errorMessage += true
                }
            }
        }

        //  address clicked

        requireView().findViewById<TextInputLayout>(R.id.updatePayment_streetAddress).onClick {
            launchPlaceAutoComplete()
        }

        // Tapping the layout, tapping its edit text, or giving the edit text focus each opens the
        // picker, so the street address is picked rather than typed. The manual dialog is the only
        // other way to set it.
        requireView().findViewById<TextInputLayout>(R.id.updatePayment_streetAddress).editText.onClick {
            launchPlaceAutoComplete()
        }

        requireView().findViewById<TextInputLayout>(R.id.updatePayment_streetAddress).editText?.onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        launchPlaceAutoComplete()
                    }
                }
            }

        requireView().findViewById<Button>(R.id.updatePayment_enterAddressManually).onClick {
            showEnterAddressManuallyDialog()
        }

        //  init inputs

        requireView().findViewById<TextInputLayout>(R.id.updatePayment_nameOnCard).setUpRequiredField(null)
        requireView().findViewById<TextInputLayout>(R.id.updatePayment_streetAddress).setUpRequiredField(null)

        //  debug only: long press the card label to fill in test card data

        context.debugOnly {
            // Each long press fills a fixed name and moves the card number one step through a
            // cycle of five. An empty or unknown number becomes 4242424242424242, and
            // 4000000000000119 falls to the else branch, so the cycle starts over.
            requireView().findViewById<TextView>(R.id.updatePayment_creditCardLabel).onLongClick {

                requireView().findViewById<CardMultilineWidget>(R.id.updatePayment_card).hideKeyboard()

                requireView().findViewById<TextInputLayout>(R.id.updatePayment_nameOnCard).setText("John Smith")

                requireView()
                    .findViewById<CardMultilineWidget>(R.id.updatePayment_card)
                    .setCardNumber(
                        when (requireView().findViewById<CardMultilineWidget>(R.id.updatePayment_card).card?.number) {
                            "4242424242424242" -> "5555555555554444"
                            "5555555555554444" -> "4000000000000069"
                            "4000000000000069" -> "4000000000000127"
                            "4000000000000127" -> "4000000000000119"
                            else -> "4242424242424242"
                        },
                    )

                requireView().findViewById<CardMultilineWidget>(R.id.updatePayment_card).postApply {
                    showKeyboard()
                }
            }
        }
    }

    /**
     * The checks are joined with the non-short-circuit and, so all three run and each field can
     * show its own error in the same pass.
     */
    internal fun checkIsDataValidAndShowAnyErrors(): Boolean {

        if (
            !(
                    requireView().findViewById<TextInputLayout>(R.id.updatePayment_nameOnCard).checkRequiredField()
                            and requireView().findViewById<TextInputLayout>(R.id.updatePayment_streetAddress).checkRequiredField()
                            and requireView().findViewById<CardMultilineWidget>(R.id.updatePayment_card).validateAllFields()
                    )
        ) {
            requireView().findViewById<ConstraintLayout>(R.id.updatePayment_root).snackbar(R.string.please_fill_out_all_fields)

            return false
        }

        // Passing the field checks is not enough. The stored billing address comes from the picker
        // or the dialog, and the != true test treats a missing address as invalid, which opens the
        // manual dialog so the user can complete it.
        if (updatePaymentViewModel.billingAddress?.isValid() != true) {

            showEnterAddressManuallyDialog()

            return false
        }

        return true
    }

    private fun launchPlaceAutoComplete() {
        // The current street text is handed to the picker as its starting input.
        val intent =
            context?.createAddressPickerIntent(requireView()
                .findViewById<TextInputLayout>(R.id.updatePayment_streetAddress)
                .text)

        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE)
    }

    private fun showEnterAddressManuallyDialog() {
        requireView().findViewById<TextInputLayout>(R.id.updatePayment_streetAddress).hideKeyboard()

        // The dialog is prefilled with the stored billing address. On confirmation, the field
        // shows the address's string form and the view model stores the address, so the next
        // validation sees it.
        val dialog = context?.createCaptureAddressDialog(updatePaymentViewModel.billingAddress) { userCreatedAddress ->
            requireView().findViewById<TextInputLayout>(R.id.updatePayment_streetAddress).hideKeyboard()

            requireView().findViewById<TextInputLayout>(R.id.updatePayment_streetAddress).setText("$userCreatedAddress")
            updatePaymentViewModel.billingAddress = userCreatedAddress
        }

        dialog?.show()
    }
}
