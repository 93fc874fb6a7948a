/*
 * Backs the confirm-account step by exposing prefilled name, home address and prompt text, each
 * built from the shared RegistrationDataStore through the imported `..` extension. Construction
 * starts loading the lowercased list of states that need the last four SSN digits. ssn4IsRequired
 * checks the step's home address state against that list. submitSsn4Data relies on that result and
 * on the stored submitted flag to decide whether to call the repository.
 */
package com.mivatia.registration.ui.registration.confirmaccount

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.data.model.BillingAddress
import com.mivatia.registration.ui.registration.BaseRegistrationStepViewModel
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.rangeTo
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale

class ConfirmAccountViewModel : BaseRegistrationStepViewModel() {

    val prefillHomeAddress : LiveData<BillingAddress?> =
        RegistrationDataStore.Registration.prefillRegistrationModel..{ it?.homeAddress }

    val prefillFirstName: LiveData<String?> =
        RegistrationDataStore.Registration.prefillRegistrationModel..{
            it?.firstName
        }

    val prefillLastName: LiveData<String?> =
        RegistrationDataStore.Registration.prefillRegistrationModel..{
            it?.lastName
        }

    val confirmAccountPrompt: LiveData<String?> = RegistrationDataStore.Registration.registrationData..{
        // The prompt is null if any link in the prompts chain is missing.
        it?.registrationPrompts?.confirmAccount?.confirm
    }

    private val statesThatRequireSSN4 = MutableLiveData<List<String>>()

    // Null until the state list is loaded; then whether the home address state is in it
    val ssn4IsRequired: LiveData<Boolean?> = statesThatRequireSSN4..{
        // Both sides are lowercased with Locale.ROOT, so "TX" in the list matches a state "Tx". A
        // missing address or state gives false, not null.
        it?.contains(registrationStepUpdateModel?.homeAddress?.state?.lowercase(Locale.ROOT))
    }

    init {
        updateListOfStatesThatRequireSsn4()
    }

    /**
     * This returns true without a network call when SSN4 is not required or was already submitted.
     * A null requirement, meaning the list is not loaded yet, does not count as false, so the
     * repository is called. Success is stored so later calls skip the request.
     */
    suspend fun submitSsn4Data(socialSecurity: String?) : Boolean =
        if (ssn4IsRequired.value == false || RegistrationDataStore.Registration.ssn4Submitted.value == true) true
        else registrationRepository.submitSsn4(socialSecurity, registrationId)
            .also { RegistrationDataStore.Registration.ssn4Submitted += it.success }.success

    fun updateListOfStatesThatRequireSsn4(): Job = viewModelScope.launch {
        // Missing data yields an empty list, which makes ssn4IsRequired false instead of leaving
        // it null.
        statesThatRequireSSN4 += RegistrationDataStore.Registration.registrationData.value?.ssn4?.states
            ?.map { it.lowercase(Locale.ROOT) } ?: emptyList()
    }
}
