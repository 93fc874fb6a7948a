/*
 * Collects a registrant's first and last name, home address and, when needed, an ssn4 value, and
 * enables the Next button only while that data passes validation. Name edits are written straight
 * into viewModel.registrationStepUpdateModel. The home address reaches that model from two
 * sources: the view model's prefill stream, or a search-address modal that reports back through a
 * SearchAddressInjection callback stored on an activity-scoped view model. Either source then
 * refreshes the states that need ssn4 and re-runs the button check. Next submits ssn4 and then the
 * step update off the main thread, and either advances the registration activity or shows an
 * error.
 */
package com.mivatia.registration.ui.registration.confirmaccount

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.mivatia.registration.R
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.data.model.BillingAddress
import com.mivatia.registration.data.model.BookingAddress
import com.mivatia.registration.data.model.BookingAddresses
import com.mivatia.registration.ui.base.BaseRegistrationFragment
import com.mivatia.registration.ui.misc.injection.RegistrationAppInjectionViewModel
import com.mivatia.registration.ui.misc.injection.SearchAddressInjection
import com.mivatia.registration.ui.misc.searchaddress.SearchAddressModalArgs
import com.mivatia.registration.util.extensions.IntercomRegistrationStep
import com.mivatia.registration.util.extensions.launchSearchAddressModal
import com.mivatia.registration.util.extensions.updateIntercomUserAttr
import com.mivatia.shared.util.extensions.alert
import com.mivatia.shared.util.extensions.debugOnly
import com.mivatia.shared.util.extensions.filterNulls
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.text
import com.mivatia.shared.util.extensions.hapticFeedback
import com.mivatia.shared.util.extensions.isNotNull
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.onLongClick
import com.mivatia.shared.util.extensions.onTextChanged
import com.mivatia.shared.util.extensions.postApply
import com.mivatia.shared.util.extensions.setText
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.visible
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConfirmAccountFragment : BaseRegistrationFragment(R.layout.fragment_confirm_account) {

    override val logTag: String = "RegisterName"
    override val intercomRegistrationStep: IntercomRegistrationStep = IntercomRegistrationStep.RegisterConfirm

    internal val viewModel: ConfirmAccountViewModel by viewModels()

    /**
     * Shows the invalid-address error only when an address exists and isValid() returns false, so
     * a null address clears any error rather than flagging it. isErrorEnabled follows whether
     * error text was set.
     */
    private fun checkAddressValidation(address: BillingAddress?) {
        requireView().findViewById<TextInputLayout>(R.id.confirmAccount_streetAddress).postApply {
            error = when (address?.isValid()) {
                false -> context.strings[R.string.invalid_address_please_enter_a_valid_address]
                else -> null
            }
            isErrorEnabled = error.isNotNullOrEmpty()
        }
    }

    /**
     * The result is false whenever registrationStepUpdateModel is null. As a side effect it also
     * refreshes the street-address error, which is why text and address callbacks route through
     * here.
     */
    internal fun enableNextButtonIfDataIsValid() {
        val nextButton = requireView().findViewById<Button>(R.id.confirmAccount_next)

        nextButton.isEnabled = viewModel.registrationStepUpdateModel?.let {
            checkAddressValidation(it.homeAddress)

            // A null ssn4IsRequired counts as required, so the button stays disabled until the
            // requirement is known or four characters are entered. For example, with the
            // requirement unknown and the field holding "12", the result is false.
            if (viewModel.ssn4IsRequired.value != false) {
                val ssn4 = requireView().findViewById<TextInputLayout>(R.id.confirmAccount_ssn4).text
                if (ssn4?.length != 4) return@let false
            }

            // The address must be present and report isValid() == true; a present but invalid
            // address keeps the button disabled.
            it.firstName.isNotNullOrEmpty() &&
                    it.lastName.isNotNullOrEmpty() &&
                    it.homeAddress.isNotNull() &&
                    it.homeAddress?.isValid() == true
        } ?: false
    }

    /**
     * Opens the address search modal seeded with addresses already known for this registration. It
     * does nothing if productType or the fragment's context is null.
     */
    private fun launchPlaceAutoComplete() {
        val productType = registrationViewModel.productType ?: return

        val searchAddressInjection = mutableListOf<BookingAddress>()

        val (pickupAddress, dropOffAddress) = registrationViewModel.extraRegistrationData
            ?.odr
            ?.let {
                it.startLocation to it.endLocation
            }
            ?: null to null


        // The odr start and end locations are added only as a pair; if either is missing, neither
        // is offered.
        if (pickupAddress.isNotNull() && dropOffAddress.isNotNull()) {
            @Suppress("UNCHECKED_CAST")
            searchAddressInjection.addAll(listOf(pickupAddress, dropOffAddress) as List<BookingAddress>)
        }


        // The singleVin delivery address, when present, is appended after the odr addresses.
        registrationViewModel.extraRegistrationData
            ?.singleVin
            ?.deliveryAddress
            ?.let {
                if (it.isNotNull()) {
                    searchAddressInjection.add(it)
                }
            }


        val bookingAddresses = BookingAddresses(searchAddressInjection.toMutableList())
        val context = this.context ?: return

        // This driver-type string is passed to the modal together with the registration id so the
        // search is tied to this screen's subscriber.
        val subscriberType = if (registrationViewModel.isSecondaryDriver) "secondary" else "primary"

        // Whatever is already in the street field becomes the initial query. The country comes
        // from stored auth data and falls back to the device locale's country code.
        context.launchSearchAddressModal(
            searchAddressModalArgs = SearchAddressModalArgs(
                productType = productType,
                previouslyUsedAddresses = bookingAddresses,
                initialSearchQuery = requireView().findViewById<TextInputLayout>(R.id.confirmAccount_streetAddress).text,
                registrationIdIfIsForConfirmAccountScreen = viewModel.registrationId,
                driverTypeIfIsForConfirmAccountScreen = subscriberType,
                country = RegistrationDataStore.Auth.country.value ?: Locale.getDefault().country,
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        registrationActivity.hideProgressSpinner()

        // The button is disabled at once so repeated taps cannot start overlapping submissions.
        requireView().findViewById<Button>(R.id.confirmAccount_next).onClick { val nextButton = this
            launch {
                nextButton.isEnabled = false
                val success =
                    withContext(Dispatchers.Default) {
                        val ssn4 = requireView().findViewById<TextInputLayout>(R.id.confirmAccount_ssn4).text
                        // If ssn4 submission fails, the step update is never attempted. Otherwise
                        // the update's result decides success.
                        if (!viewModel.submitSsn4Data(ssn4)) return@withContext false
                        viewModel.updateRegistrationStep()
                    }

                when {
                    success -> {
                        // The user attribute is built as "first last" from the two text fields,
                        // with a single space between them.
                        updateIntercomUserAttr {
                            withName(
                                "${requireView().findViewById<TextInputLayout>(R.id.confirmAccount_firstName).text} " +
                                        "${requireView().findViewById<TextInputLayout>(R.id.confirmAccount_lastName).text}"
                            )
                        }
                        registrationActivity.viewModel.moveToNextStep()
                    }
                    else -> {
                        nextButton.snackbar(R.string.error_unknown)
                        // On failure the button is not simply re-enabled. The full validity check
                        // runs again, so it returns only if the data still qualifies.
                        enableNextButtonIfDataIsValid()
                    }
                }
            }
        }

        /* used to facilitate testing data entry */
        context.debugOnly {
            // A long press on the title fills both name fields, which also runs their text
            // watchers and updates the model.
            requireView().findViewById<TextView>(R.id.confirmAccount_title).onLongClick {
                requireView().findViewById<TextInputLayout>(R.id.confirmAccount_firstName).setText("John")
                requireView().findViewById<TextInputLayout>(R.id.confirmAccount_lastName).setText("Smith")
            }
        }

        // filterNulls keeps null prompt values from reaching the subtitle.
        requireView().findViewById<TextView>(R.id.confirmAccount_subtitle)
            .bindTo(viewModel.confirmAccountPrompt.filterNulls())

        // The modal opens from a click on the layout, a click on its edit text, or the edit text
        // gaining focus, so tabbing into the field opens it too.
        requireView().findViewById<TextInputLayout>(R.id.confirmAccount_streetAddress).onClick {
            launchPlaceAutoComplete()
        }
        requireView().findViewById<TextInputLayout>(R.id.confirmAccount_streetAddress).editText.onClick {
            launchPlaceAutoComplete()
        }
        requireView().findViewById<TextInputLayout>(R.id.confirmAccount_streetAddress).editText?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) launchPlaceAutoComplete()
        }

        // Typing here only re-runs validation. homeAddress is set only by the prefill or the modal
        // callback, never from this text.
        requireView().findViewById<TextInputLayout>(R.id.confirmAccount_streetAddress).onTextChanged {
            enableNextButtonIfDataIsValid()
        }

        // Writes are dropped while the model is null, and the check below then keeps the button
        // disabled.
        requireView().findViewById<TextInputLayout>(R.id.confirmAccount_firstName).onTextChanged {
            viewModel.registrationStepUpdateModel?.firstName = this
            enableNextButtonIfDataIsValid()
        }

        requireView().findViewById<TextInputLayout>(R.id.confirmAccount_lastName).onTextChanged {
            viewModel.registrationStepUpdateModel?.lastName = this
            enableNextButtonIfDataIsValid()
        }

        requireView().findViewById<TextInputLayout>(R.id.confirmAccount_ssn4).onTextChanged {
            enableNextButtonIfDataIsValid()
        }

        // The help dialog prefers the message carried in the stored registration data's ssn4 entry
        // and falls back to a default string.
        requireView().findViewById<TextInputLayout>(R.id.confirmAccount_ssn4).setEndIconOnClickListener {
            it.hapticFeedback()
            it.context.alert {
                setTitle(R.string.help)
                setMessage(RegistrationDataStore.Registration.registrationData.value?.ssn4?.message ?: context.strings[R.string.ssn_help_description])
                setCancelable(true)
            }
        }

        // Null means the submission state is unknown, so the field is left untouched.
        RegistrationDataStore.Registration.ssn4Submitted.watch { isSubmitted ->
            if (isSubmitted == null) return@watch
            when (isSubmitted) {
                true -> {
                    // Once ssn4 has been submitted, the field shows a masked placeholder and the
                    // start icon instead of the digits.
                    requireView().findViewById<TextInputLayout>(R.id.confirmAccount_ssn4).setText("••••")
                    requireView().findViewById<TextInputLayout>(R.id.confirmAccount_ssn4)?.isStartIconVisible = true
                }
                else -> {}
            }
            // The edit text accepts input only while ssn4 has not been submitted.
            requireView().findViewById<TextInputLayout>(R.id.confirmAccount_ssn4)?.editText?.isEnabled = !isSubmitted
        }

        // Both known values toggle visibility and re-validate, because the requirement changes
        // what the button check demands. A null value leaves the field as it is.
        viewModel.ssn4IsRequired.watch { ssn4IsRequired ->
            when (ssn4IsRequired) {
                true -> {
                    requireView().findViewById<TextInputLayout>(R.id.confirmAccount_ssn4).visible(true)
                    enableNextButtonIfDataIsValid()
                }
                false -> {
                    requireView().findViewById<TextInputLayout>(R.id.confirmAccount_ssn4).visible(false)
                    enableNextButtonIfDataIsValid()
                }
                else -> {
                    /* do nothing */
                }
            }
        }

        // A prefilled address is handled like a modal selection: it sets the model and the field
        // text, refreshes the states that need ssn4, and re-validates.
        viewModel.prefillHomeAddress.watch { initialHomeAddress ->
            initialHomeAddress?.let { address ->
                viewModel.registrationStepUpdateModel?.homeAddress = address
                requireView().findViewById<TextInputLayout>(R.id.confirmAccount_streetAddress).setText(address.toString())
                viewModel.updateListOfStatesThatRequireSsn4()
                enableNextButtonIfDataIsValid()
            }
        }

        requireView().findViewById<TextInputLayout>(R.id.confirmAccount_firstName)
            .bindTo(viewModel.prefillFirstName)

        requireView().findViewById<TextInputLayout>(R.id.confirmAccount_lastName)
            .bindTo(viewModel.prefillLastName)

        // Runs the check once so the button starts in the right state before any input or prefill
        // arrives.
        enableNextButtonIfDataIsValid()

        // The modal calls back through this activity-scoped hook. Registering it here on every
        // view creation means the callback always uses the current view.
        activityViewModels<RegistrationAppInjectionViewModel>().value.searchAddress =
            object : SearchAddressInjection {
                override fun onAddressSaved(bookingAddress: BookingAddress, fieldName: String?) {
                    // The field shows the booking address text, while the model stores its
                    // location as the home address that validation checks.
                    requireView().findViewById<TextInputLayout>(R.id.confirmAccount_streetAddress)
                        .setText(bookingAddress.address)

                    viewModel.registrationStepUpdateModel?.homeAddress = bookingAddress.location

                    viewModel.updateListOfStatesThatRequireSsn4()
                    enableNextButtonIfDataIsValid()
                }
            }
    }
}
