/*
 * Shows the terms in a list and keeps the next button enabled only while
 * viewModel.areAllTermsAgreedTo() holds. Each tick or untick in the adapter sends the full set of
 * accepted ids back here. The callback stores that set in viewModel.registrationStepUpdateModel,
 * re-checks the button and may scroll to the next open term. The terms and prefillAgreements
 * watchers refill the adapter as values arrive. Pressing the button sends the update on
 * Dispatchers.IO, then either moves to the next step or shows an error and re-checks the button.
 */
package com.mivatia.registration.ui.registration.termsandconditions

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivatia.registration.R
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.ui.base.BaseRegistrationFragment
import com.mivatia.registration.ui.registration.termsandconditions.adapter.TermsAndConditionsAdapter
import com.mivatia.registration.util.extensions.IntercomRegistrationStep
import com.mivatia.shared.util.extensions.addDividers
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.snackbar
import kotlinx.android.synthetic.main.fragment_terms_and_conditions.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TermsAndConditionsFragment :
    BaseRegistrationFragment(R.layout.fragment_terms_and_conditions) {
    override val logTag: String = "RegisterTerms"
    override val intercomRegistrationStep = IntercomRegistrationStep.RegisterTerms

    internal val viewModel by viewModels<TermsAndConditionsViewModel>()

    private val termsAndConditionsAdapter by lazy {
        // Built lazily, so the first access (setting the recycler's adapter in onViewCreated)
        // happens after the view exists, which the callback needs because it scrolls
        // termsAndConditions_recycler.
        TermsAndConditionsAdapter(RegistrationDataStore.Registration.prefillRegistrationModel.value,
            { acceptedTermIds ->
                val isNewAgreement =
                    acceptedTermIds.size > (viewModel.registrationStepUpdateModel?.agreements?.size
                        ?: 0)
                // Stored before the button check so that agreements already holds this callback's
                // list.
                viewModel.registrationStepUpdateModel?.agreements = acceptedTermIds

                enableNextButtonIfDataIsValid()

                // Scroll to the first term that has not been agreed to
                val firstUnagreedTermIndex = viewModel.terms.value.takeIf { isNewAgreement }
                    .orEmpty() // Only need to scroll when a new term is agreed to
                    .mapIndexed { index, term ->
                        if (acceptedTermIds.contains(term.id)) {
                            // For terms [a, b, c] with {a, c} accepted this gives [null, 1, null],
                            // so the first open index is 1.
                            null
                        } else index
                    }
                    .filterNotNull()
                    .firstOrNull()

                // Null when nothing new was agreed to, when there are no terms, or when every term
                // is accepted.
                if (firstUnagreedTermIndex != null) {
                    termsAndConditions_recycler.smoothScrollToPosition(firstUnagreedTermIndex)
                }
            })
    }

    internal fun enableNextButtonIfDataIsValid() {
        termsAndConditions_next.isEnabled = viewModel.areAllTermsAgreedTo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        registrationActivity.hideProgressSpinner()

        // The label depends on whether this step is the last one.
        termsAndConditions_next?.let { button ->
            if (registrationViewModel.isOnLastStep) {
                button.text = strings[R.string.tac_submit_cta]
            } else {
                button.text =  strings[R.string.tac_next_cta]
            }
        }

        // The receiver is kept as nextView so the coroutine can disable it and anchor the snackbar
        // to it.
        termsAndConditions_next.onClick { val nextView = this
            launch {
                // Do not allow clicking the button multiple times
                nextView.isEnabled = false

                // Call the API to update the terms that were agreed to
                val updateSuccess = withContext(Dispatchers.IO) { viewModel.updateRegistrationStep() }
                if (updateSuccess) {
                    registrationActivity.viewModel.moveToNextStep()
                } else {
                    nextView.snackbar(R.string.error_unknown)
                    enableNextButtonIfDataIsValid()
                }
            }
        }

        termsAndConditions_recycler.layoutManager = LinearLayoutManager(context)
        termsAndConditions_recycler.addDividers()
        termsAndConditions_recycler.adapter = termsAndConditionsAdapter

        // Null values are ignored. The adapter's list is replaced in place and fully redrawn, and
        // the button state is recomputed for the new terms.
        viewModel.terms.watch { terms ->
            if (terms != null) {
                termsAndConditionsAdapter.terms.clear()
                termsAndConditionsAdapter.terms.addAll(terms)
                termsAndConditionsAdapter.notifyDataSetChanged()
                enableNextButtonIfDataIsValid()
            }
        }

        viewModel.prefillAgreements.watch { prefillAgreements ->
            if (prefillAgreements != null) {
                // Prefilled agreements only replace the adapter's accepted set; the update model
                // is not written here.
                termsAndConditionsAdapter.acceptedTermIds = prefillAgreements
                termsAndConditionsAdapter.notifyDataSetChanged()
                enableNextButtonIfDataIsValid()
            }
        }

        // Sets the starting button state before either watcher has delivered a value.
        enableNextButtonIfDataIsValid()
    }
}
