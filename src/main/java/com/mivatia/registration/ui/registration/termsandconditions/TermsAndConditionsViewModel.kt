/*
 * Backs the terms-and-conditions step: it requests terms for the current rooftop and product type
 * on creation, and checks whether the registration agreements cover every loaded term id.
 */
package com.mivatia.registration.ui.registration.termsandconditions

import androidx.lifecycle.MutableLiveData

import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.data.model.Term
import com.mivatia.registration.ui.registration.BaseRegistrationStepViewModel
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.rangeTo

class TermsAndConditionsViewModel : BaseRegistrationStepViewModel() {

    // Agreement ids already present on the prefilled registration model
    val prefillAgreements = RegistrationDataStore.Registration.prefillRegistrationModel..{ it?.agreements }
    val terms = MutableLiveData<List<Term>>()

    init {
        // Runs on construction, so terms holds nothing until the repository call finishes.
        updateTermsAndConditions()
    }

    private fun updateTermsAndConditions() {
        launch {
            terms += registrationRepository.getTermsAndConditions(
                rooftopId,
                productType,
                true,
                null
            )
        }
    }

    /**
     * Either source alone must cover every term id. Terms a and b with prefill [a] and agreements
     * [b] give false. With no terms loaded the result is true, since containsAll of an empty list
     * holds.
     */
    fun areAllTermsAgreedTo(): Boolean {
        val prefill = prefillAgreements.value ?: listOf()
        val terms = terms.value ?: listOf()

        val termIds = terms.map { term -> term.id }

        if (prefill.containsAll(termIds)) {
            return true
        }

        val agreements = registrationStepUpdateModel?.agreements ?: listOf()
        if (agreements.containsAll(termIds)) {
            return true
        }

        return false
    }
}
