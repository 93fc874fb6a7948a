/*
 * Lets the user set a new password using the reset token passed in the navigation arguments. On
 * start it hides the form, asks the server whether the token is valid, and shows the form on
 * success or goes back with a snackbar on failure. Each keystroke re-checks the local requirement
 * bullets and disables the confirm button. Once typing pauses for 500 ms, a server strength check
 * runs, and only its result can enable confirm. Confirm submits the token and the typed password,
 * then navigates up on success.
 */
package com.mivatia.clutch.rewrite.ui.landing

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.registration.data.model.PasswordRequirements
import com.mivatia.registration.util.extensions.formatPasswordRequirementRow
import com.mivatia.shared.data.*
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.ui.base.GenericAdapter
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.UI
import com.mivatia.shared.util.deemphasizedColor
import com.mivatia.shared.util.textColorPrimary
import com.mivatia.shared.util.extensions.*
import com.google.android.material.textfield.TextInputLayout
import kotlinx.android.synthetic.main.fragment_landing_reset_password.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LandingResetPasswordFragment: BaseLandingFragment(R.layout.fragment_landing_reset_password) {
    override val logTag: String = "ResetPassword"
    private val unknownErrorString by lazyString { R.string.error_unknown }
    private val loginWithNewPassword by lazyString { R.string.login_with_new_password }
    private val badTokenError by lazyString { R.string.error_bad_token }
    private val args: LandingResetPasswordFragmentArgs by navArgs()
    /**
     * Read once from the navigation arguments; the same token is used both for validation and for
     * the final password submission.
     */
    private val token by lazy { args.token }
    /**
     * Holds the in-flight server strength check so a newer check, or tearing down the view, can
     * cancel it.
     */
    private var checkPasswordIsValidJob: Job? = null
    private val passwordRequirementsAdapter: GenericAdapter<PasswordRequirementVH, PasswordRequirements> by genericAdapter{ PasswordRequirementVH(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val promptText: TextView = resetPassword_prompt
        promptText.bindTo(viewModel.passwordPrompt)

        resetPassword_bullets?.layoutManager = LinearLayoutManager(context)
        resetPassword_bullets?.adapter = passwordRequirementsAdapter
        // A null requirement list becomes an empty adapter list.
        viewModel.passwordRequirements.watch { passwordRequirementsAdapter.setItems(it.orEmpty().toMutableList()) }

        val passwordInput: TextInputLayout = resetPassword_password

        passwordInput.liveText.apply {
            // Every keystroke disables confirmation until the debounced strength check has run
            watch {
                resetPassword_confirm.isEnabled = false
                // Skipping the strength check still re-binds the bullets against the new text but
                // only resets the strength row to its neutral look.
                checkIsPasswordValid(skipCheckForStrength = true)
            }

            // The server is asked about strength only after the text has been unchanged for 500
            // ms, not on every keystroke.
            debounce(500).watch {
                checkIsPasswordValid()
            }
        }

        // This observer only ever disables confirm; enabling it again is left to the strength
        // check.
        viewModel.networkCallActive.watch {
            resetPassword_password.isEnabled = !it
            if (it) {
                resetPassword_confirm.isEnabled = false
            }
        }

        // The form stays hidden until the reset token has been validated
        viewModel.launch {
            resetPassword_root.gone()
            val validateToken = viewModel.makeNetworkCall(withMinimumTime = false) {
                // A response whose data is not marked valid becomes null here rather than being
                // passed on as a response.
                ClutchService.validateResetPasswordToken(token).takeIf { it.data?.valid == true }
            }
            validateToken.onFailureWithMessage { message ->
                resetPassword_root.snackbar(message ?: badTokenError)
                navController.navigateUp()
            }.onSuccess {
                resetPassword_root.visible()
            }
        }

        resetPassword_confirm.onClick {
            viewModel.launch {
                val result = viewModel.makeNetworkCall {
                    ClutchService.setNewPassword(token, resetPassword_password.text)
                }
                result.onSuccessWithMessage { message ->
                    resetPassword_confirm.snackbar(message ?: loginWithNewPassword)
                    navController.navigateUp()
                }.onFailureWithMessage { message ->
                    resetPassword_confirm.snackbar(message ?: unknownErrorString)
                }
            }
        }

        // Runs once at view creation so the bullets and strength row start out matching the
        // current text.
        checkIsPasswordValid()

    }

    override fun onDestroyView() {
        // The strength job runs in GlobalScope, so it is not cancelled with the view; cancelling
        // it here keeps it from touching views after they are destroyed.
        checkPasswordIsValidJob?.cancel()
        super.onDestroyView()
    }

    inner class PasswordRequirementVH(parent: ViewGroup): BaseViewHolder<PasswordRequirements>(parent, R.layout.bullet_point) {
        override fun bind(data: PasswordRequirements) {
            // The rule is evaluated against the fragment's current password, which is why every
            // validity check rebinds all rows.
            val satisfied = data.satisfied(password)
            itemView.findViewById<TextView>(R.id.bulletPoint_text)?.apply {
                text = data.description
            }
            itemView.findViewById<TextView>(R.id.bulletPoint_text).formatPasswordRequirementRow(password, satisfied)
        }
    }

    /**
     * Cancels any pending strength job, rebinds the bullets, and either resets the strength row to
     * neutral or launches a server strength check. A server check is launched only when the caller
     * allows it and every local requirement holds.
     */
    private fun checkIsPasswordValid(
            skipCheckForStrength: Boolean = false
    ) {
        val passwordStrengthError by lazyString{ R.string.unable_to_verify_password_strength }
        val passwordStrengthText by lazyString{ R.string.unique_and_hard_to_guess }
        checkPasswordIsValidJob?.cancel()
        // The call inside let only forces the bullets to rebind. A null or empty password is
        // invalid whatever the requirements say.
        val isPasswordValid = passwordRequirementsAdapter.notifyDataSetChanged().let {
            password.isNotNullOrEmpty() && ((viewModel.passwordRequirements.value ?: listOf()).map { it.satisfied(password) }.allTrue())
        }
        if (skipCheckForStrength || !isPasswordValid) {
            (resetPassword_passwordStrength ?: return).apply {
                text = passwordStrengthText
                setTextColor(context.textColorPrimary)
                setCompoundDrawablesWithIntrinsicBounds(
                    context.drawables
                        .get(R.drawable.ic_important_hollow)
                        ?.apply { setTint(context.deemphasizedColor) },
                    null,
                    null,
                    null
                )
            }
            return
        }
        // Local requirements are met, so ask the server how strong the password is
        checkPasswordIsValidJob = GlobalScope.launch(UI) {
            val passwordResult = ClutchService.checkPasswordStrength(
                password = password
            )
            // The wrapped call turns a cancellation into a failed result, so a cancelled job ends here.
            if (!isActive) return@launch
            val passwordStrength = passwordResult.data
            val isPasswordStrong = passwordStrength != null && passwordStrength.valid
            resetPassword_passwordStrength.apply {
                // A message from the server takes priority. Otherwise a strong result shows the
                // hint text, and a missing or weak result shows the could-not-verify error.
                text = passwordStrength?.message ?: if (isPasswordStrong) passwordStrengthText else passwordStrengthError
                formatPasswordRequirementRow(password, isPasswordStrong)
            }
            // Confirm is enabled only here, and only when the server reports the password as
            // valid.
            resetPassword_confirm.isEnabled = isPasswordStrong
        }
    }

    /**
     * This is null when the input view is not available, for example before the view exists or
     * after it is destroyed.
     */
    val password: String? get() = resetPassword_password?.text
}
