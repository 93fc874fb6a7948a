/*
 * Runs the password step of registration. Each edit copies the typed password into the view
 * model's step update model, redraws the requirement rows against it and disables the next button.
 * After input settles, a server strength check decides whether the button is enabled. Text equal
 * to the view model's prefill value skips all checking, enables the button at once and is not sent
 * again on submit. The strength-check job is cancelled before each new check and when the view is
 * destroyed.
 */
package com.mivatia.registration.ui.registration.createpassword

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivatia.registration.R
import com.mivatia.registration.data.model.PasswordRequirements
import com.mivatia.registration.ui.base.BaseRegistrationFragment
import com.mivatia.registration.util.extensions.IntercomRegistrationStep
import com.mivatia.registration.util.extensions.formatPasswordRequirementRow
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.IO
import com.mivatia.shared.util.UI
import com.mivatia.shared.util.deemphasizedColor
import com.mivatia.shared.util.textColorPrimary
import com.mivatia.shared.util.extensions.allTrue
import com.mivatia.shared.util.extensions.debugOnly
import com.mivatia.shared.util.extensions.debounce
import com.mivatia.shared.util.extensions.drawables
import com.mivatia.shared.util.extensions.filterNulls
import com.mivatia.shared.util.extensions.hasValue
import com.mivatia.shared.util.extensions.hideKeyboard
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.lazyString
import com.mivatia.shared.util.extensions.liveText
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.onLongClick
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.text
import kotlinx.android.synthetic.main.bullet_point.view.*
import kotlinx.android.synthetic.main.fragment_create_password.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CreatePasswordFragment : BaseRegistrationFragment(R.layout.fragment_create_password) {
    override val logTag: String = "RegisterPassword"
    override val intercomRegistrationStep = IntercomRegistrationStep.RegisterPassword

    /**
     * Each row reads the fragment's current password at bind time, so rows update only when the
     * adapter is notified, which checkIsPasswordValid does on every run.
     */
    inner class PasswordRequirementVH(parent: ViewGroup) : BaseViewHolder<PasswordRequirements>(parent, R.layout.bullet_point) {
        override fun bind(data: PasswordRequirements) {
            val isSatisfied = data.satisfied(password)
            itemView.bulletPoint_text.text = data.description
            itemView.bulletPoint_text.formatPasswordRequirementRow(password, isSatisfied)
        }
    }

    internal val viewModel: CreatePasswordViewModel by viewModels()
    private val passwordRequirementsAdapter by genericAdapter<PasswordRequirementVH, PasswordRequirements> {
        PasswordRequirementVH(it)
    }

    /**
     * Null when the view model has no step update model; the text watcher writes into the same
     * object.
     */
    val password: String? get() = viewModel.registrationStepUpdateModel?.password
    private var checkPasswordIsValidJob: Job? = null
    /**
     * While true, checkIsPasswordValid does nothing and submitting reports success without calling
     * updateRegistrationStep.
     */
    var currentPasswordIsPrefilled = false

    /**
     * With skipApiValidation true, or with any requirement unmet, only the neutral hint is shown;
     * otherwise the server is asked and its answer sets the label and the next button.
     */
    private fun checkIsPasswordValid(skipApiValidation: Boolean = false) {
        if (currentPasswordIsPrefilled) return
        val passwordStrengthError by lazyString { R.string.unable_to_verify_password_strength }
        val passwordStrengthText by lazyString { R.string.unique_and_hard_to_guess }
        // Cancelling the earlier request keeps a slower, stale response from overwriting the label
        // for newer text.
        checkPasswordIsValidJob?.cancel()
        passwordRequirementsAdapter.notifyDataSetChanged()
        // A null or empty password counts as unmet, so the server is never asked about it.
        val areRequirementsMet = password.isNotNullOrEmpty() &&
            (viewModel.passwordRequirements.value.orEmpty().map { it.satisfied(password) }).allTrue()
        // The button is not touched on this path, so it stays disabled from the edit watcher.
        if (skipApiValidation || !areRequirementsMet) {
            createPassword_passwordStrength?.run {
                text = passwordStrengthText
                setTextColor(context.textColorPrimary)
                setCompoundDrawablesWithIntrinsicBounds(
                    context.drawables[R.drawable.ic_important_hollow]?.apply {
                        setTint(context.deemphasizedColor)
                    }, null, null, null
                )
            }
            return
        }
        checkPasswordIsValidJob = GlobalScope.launch(UI) {
            val response = viewModel.checkPasswordStrength()
            // A null response counts as invalid.
            val passwordStrengthIsValid = response?.valid == true
            createPassword_passwordStrength?.let { label ->
                label.text = response?.message ?: if (passwordStrengthIsValid) {
                    passwordStrengthText
                } else {
                    passwordStrengthError
                }
                label.formatPasswordRequirementRow(password, passwordStrengthIsValid)
                createPassword_nextButton?.isEnabled = passwordStrengthIsValid
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registrationActivity.hideProgressSpinner()
        createPassword_password.run {
            // This runs on every change: it updates the model and shows the neutral hint without
            // calling the server.
            liveText.watch {
                currentPasswordIsPrefilled = viewModel.prefillPassword.hasValue() && "$it" == viewModel.prefillPassword.value
                if (currentPasswordIsPrefilled) {
                    createPassword_nextButton?.isEnabled = true
                } else {
                    createPassword_nextButton?.isEnabled = false
                    viewModel.registrationStepUpdateModel?.password = "$it"
                    checkIsPasswordValid(true)
                }
            }
            // The server check runs only once the text has been stable for the debounce of 500.
            liveText.debounce(500).watch { checkIsPasswordValid() }
        }
        createPassword_nextButton.onClick { val button = this
            button.hideKeyboard()
            registrationActivity.showProgressSpinner()
            GlobalScope.launch(UI) {
                // The button stays disabled after a failure until a later strength check finds the
                // password valid.
                button.isEnabled = false
                val success = withContext(IO) {
                    // A matching prefilled password is treated as already saved.
                    if (currentPasswordIsPrefilled) return@withContext true
                    return@withContext viewModel.updateRegistrationStep()
                }
                if (success) {
                    registrationActivity.viewModel.moveToNextStep()
                } else {
                    button.snackbar(R.string.error_unknown)
                    // Rechecking restores the label and button state after the failed submit.
                    checkIsPasswordValid()
                }
                registrationActivity.hideProgressSpinner()
            }
        }
        createPassword_prompt.run { bindTo(viewModel.passwordPrompt.filterNulls()) }

        createPassword_password.also {
            // When this fills the field, the text watcher compares the text with the prefill value
            // and sets currentPasswordIsPrefilled.
            it.bindTo(viewModel.prefillPassword.filterNulls())
        }
        createPassword_bullets?.layoutManager = LinearLayoutManager(context)
        createPassword_bullets?.adapter = passwordRequirementsAdapter

        // Only the list is replaced here; the rows are judged against the password when bound.
        viewModel.passwordRequirements.watch { passwordRequirementsAdapter.setItems(it.orEmpty().toList()) }

        // Debug builds: long-pressing the title fills in a test password
        context.debugOnly {
            createPassword_title.onLongClick {
                createPassword_password.text = "passwor12"
            }
        }

        // The initial check sets the label for whatever password the model already holds.
        checkIsPasswordValid()
    }

    override fun onDestroyView() {
        // GlobalScope jobs are not tied to the view's lifecycle, so the pending check is cancelled
        // before its views go away.
        checkPasswordIsValidJob?.cancel()
        super.onDestroyView()
    }
}
