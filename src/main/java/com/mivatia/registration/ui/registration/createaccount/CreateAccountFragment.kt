/*
 * Collects an email address and a marketing opt-in for one registration step, writing both into
 * the view model's registrationStepUpdateModel as the user edits them. The next button is enabled
 * only while the stored address passes isValidEmail. Pressing it runs
 * viewModel.updateRegistrationStep on the IO dispatcher. On success it records the email and
 * unsubscribe status through updateIntercomUserAttr and advances the activity's step; on failure
 * it shows an error snackbar. Prefill values from the view model and the rooftop name from
 * RegistrationDataStore set the initial field values and the title.
 */
package com.mivatia.registration.ui.registration.createaccount

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.mivatia.registration.R
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.ui.base.BaseRegistrationFragment
import com.mivatia.registration.util.extensions.IntercomRegistrationStep
import com.mivatia.registration.util.extensions.updateIntercomUserAttr
import com.mivatia.shared.util.extensions.debugOnly
import com.mivatia.shared.util.extensions.filterNulls
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.text
import com.mivatia.shared.util.extensions.hideKeyboard
import com.mivatia.shared.util.extensions.isValidEmail
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.onLongClick
import com.mivatia.shared.util.extensions.onTextChanged
import com.mivatia.shared.util.extensions.postApply
import com.mivatia.shared.util.extensions.setText
import com.mivatia.shared.util.extensions.snackbar
import kotlinx.android.synthetic.main.fragment_create_account.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CreateAccountFragment : BaseRegistrationFragment(R.layout.fragment_create_account) {

    private val viewModel: CreateAccountViewModel by viewModels()

    override val logTag = TAG
    override val intercomRegistrationStep = IntercomRegistrationStep.RegisterPhoneEmail

    companion object {
        private const val TAG = "RegisterEmail"
    }

    /**
     * A missing update model counts as an empty address, so the button stays disabled.
     */
    internal fun enableNextButtonIfDataIsValid() {
        val email = viewModel.registrationStepUpdateModel?.emailAddress ?: ""
        createAccount_nextButton.isEnabled = email.isValidEmail()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registrationActivity.hideProgressSpinner()

        createAccount_newsCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            viewModel.registrationStepUpdateModel?.marketingOptIn = isChecked
        }

        createAccount_emailTextInputLayout.onTextChanged {
            // this@onTextChanged is the changed text; the model write and the validity check run
            // together inside postApply.
            createAccount_emailTextInputLayout.postApply {
                viewModel.registrationStepUpdateModel?.emailAddress = this@onTextChanged
                enableNextButtonIfDataIsValid()
            }
        }

        // The button is captured here because inside launch, this refers to the coroutine scope
        // rather than the button.
        createAccount_nextButton.onClick { val button = this
            button.hideKeyboard()
            registrationActivity.showProgressSpinner()

            launch {
                // The update call runs off the main thread and returns whether it succeeded.
                val apiCallSuccessful = withContext(Dispatchers.IO) {
                    viewModel.updateRegistrationStep()
                }

                if (apiCallSuccessful) {
                    updateIntercomUserAttr {
                        withEmail(createAccount_emailTextInputLayout.text)
                    }
                    updateIntercomUserAttr {
                        // Intercom stores unsubscribed, the inverse of the checkbox, so a checked
                        // box sends false.
                        withUnsubscribedFromEmails(createAccount_newsCheckBox.isChecked.not())
                    }
                    registrationActivity.viewModel.moveToNextStep()
                    // Disabled after advancing so a second tap cannot resubmit; on failure the
                    // button's state is instead recomputed from the current email.
                    button.isEnabled = false
                } else {
                    button.snackbar(R.string.error_unknown)
                    enableNextButtonIfDataIsValid()
                }

                // Reached in both branches, so the spinner shown before the call is always hidden.
                registrationActivity.hideProgressSpinner()
            }
        }

        // Long-pressing the title fills in a random throwaway address
        context.debugOnly {
            createAccount_title.onLongClick {
                createAccount_emailTextInputLayout.setText("${(1..5).map { ('a'..'z').random() }.joinToString("")}@grr.la")
            }
        }

        RegistrationDataStore.Auth.rooftopName
            .filterNulls()
            .watch {
                // filterNulls means only non-null rooftop names reach the formatted welcome
                // string.
                createAccount_title.text = context.formattedStrings[R.string.welcome_to_rooftop](it)
            }

        createAccount_emailTextInputLayout.bindTo(viewModel.prefillEmailAddress)
        createAccount_signUpPrompt.bindTo(viewModel.signUpPrompt)
        viewModel.prefillMarketingOptIn.watch {
            // it is nullable, so null is compared as-is but written as false; e.g. null with an
            // unchecked box sets false.
            if (createAccount_newsCheckBox.isChecked != it)
                createAccount_newsCheckBox.isChecked = it ?: false

            // Copied even when the box was not changed, so the model always matches the box after
            // a prefill.
            viewModel.registrationStepUpdateModel?.marketingOptIn =
                createAccount_newsCheckBox.isChecked
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
