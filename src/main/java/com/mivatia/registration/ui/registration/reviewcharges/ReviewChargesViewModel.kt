/*
 * Loads the registration confirmation through the repository and registration id inherited from
 * BaseRegistrationStepViewModel, and returns the ApiCall wrapper to the caller as it is.
 */
package com.mivatia.registration.ui.registration.reviewcharges

import com.mivatia.registration.data.model.RegistrationConfirmation
import com.mivatia.registration.ui.registration.BaseRegistrationStepViewModel
import com.mivatia.shared.data.ApiCall

class ReviewChargesViewModel : BaseRegistrationStepViewModel() {

    suspend fun updateRegistrationConfirmation(): ApiCall<RegistrationConfirmation> =
        registrationRepository.getRegistrationConfirmation(registrationId)
}
