/*
 * Feeds the create-password step with the password prompt, a prefilled password and the password
 * requirements from the registration data store. It also lets the screen ask the repository to
 * rate the password currently held in the step's update model.
 */
package com.mivatia.registration.ui.registration.createpassword

import androidx.lifecycle.LiveData
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.data.model.PasswordRequirements
import com.mivatia.registration.data.model.PasswordStrengthResponse
import com.mivatia.registration.ui.registration.BaseRegistrationStepViewModel
import com.mivatia.shared.util.extensions.rangeTo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CreatePasswordViewModel : BaseRegistrationStepViewModel() {
    val passwordPrompt: LiveData<String?> = RegistrationDataStore.Registration.registrationData..{ it?.registrationPrompts?.createPassword?.requirements}
    val prefillPassword: LiveData<String?> = RegistrationDataStore.Registration.prefillRegistrationModel..{ it?.password }
    /**
     * A missing data object or a missing requirements list becomes an empty list, so observers get
     * a list rather than null.
     */
    val passwordRequirements: LiveData<List<PasswordRequirements>?> =
        RegistrationDataStore.Registration.registrationData..{ it?.passwordRequirements ?: emptyList() }

    suspend fun checkPasswordStrength(): PasswordStrengthResponse? {
        // Runs on the Default dispatcher and returns null without calling the repository when the
        // update model or its password is null.
        return withContext(Dispatchers.Default) {
            registrationStepUpdateModel?.password
                ?.let { registrationRepository.checkPasswordStrength(it) }
        }
    }
}
