/*
 * Supplies the create-account step with a prefilled email, a prefilled marketing opt-in and the
 * sign-up prompt, each derived from the shared registration data store. It also extends the base
 * step update so that a changed email clears the submission flag before the base update runs.
 */
package com.mivatia.registration.ui.registration.createaccount

import androidx.lifecycle.LiveData
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.ui.registration.BaseRegistrationStepViewModel
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.rangeTo

class CreateAccountViewModel : BaseRegistrationStepViewModel() {

    val prefillEmailAddress: LiveData<String?> = RegistrationDataStore.Registration.prefillRegistrationModel..{ it?.emailAddress }
    val prefillMarketingOptIn: LiveData<Boolean?> = RegistrationDataStore.Registration.prefillRegistrationModel..{ it?.marketingOptIn }
    val signUpPrompt: LiveData<String?> =  RegistrationDataStore.Registration.registrationData..{ it?.registrationPrompts?.createAccount?.signup}

    override suspend fun updateRegistrationStep(): Boolean {
        // A changed email address resets the SSN submission flag
        if (registrationStepUpdateModel?.emailAddress != prefillEmailAddress.value) {
            RegistrationDataStore.Registration.ssn4Submitted += false
        }
        // The reset happens before the base update, so it stands even if that update returns
        // false.
        return super.updateRegistrationStep()
    }
}
