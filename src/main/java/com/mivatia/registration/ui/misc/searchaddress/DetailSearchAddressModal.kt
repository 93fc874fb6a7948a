/*
 * Shows a bottom-sheet form in which the user enters or edits an address, then saves it as a named
 * booking address. Tapping the done menu item checks the required fields, builds a BillingAddress
 * into the shared view model and either marks it valid at once or asks the view model to check it
 * with the server. Each result arrives through the view model's isAddressValid stream, which is
 * observed in onViewCreated: a valid result opens a naming dialog, and confirming it passes a
 * BookingAddress to the injection. The networkCallActive stream drives the progress bar.
 */
package com.mivatia.registration.ui.misc.searchaddress

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import com.mivatia.registration.R
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.model.BillingAddress
import com.mivatia.registration.data.model.BookingAddress
import com.mivatia.registration.ui.base.BaseRegistrationBottomSheetDialog
import com.mivatia.registration.ui.misc.injection.DetailSearchAddressInjection
import com.mivatia.registration.ui.misc.injection.RegistrationAppInjectionViewModel
import com.mivatia.registration.util.extensions.formatStateForBillingAddress
import com.mivatia.registration.util.extensions.parse
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.ui.customview.StateAutoComplete
import com.mivatia.shared.util.extensions.allTrue
import com.mivatia.shared.util.extensions.checkRequiredField
import com.mivatia.shared.util.extensions.filterNulls
import com.mivatia.shared.util.extensions.text
import com.mivatia.shared.util.extensions.getTwoLetterCountryName
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.onTextChanged
import com.mivatia.shared.util.extensions.orNull
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.setText
import com.mivatia.shared.util.extensions.setUpRequiredField
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.toast
import com.mivatia.shared.util.extensions.visible
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import kotlinx.android.synthetic.main.modal_detail_search_address.*

class DetailSearchAddressModal : BaseRegistrationBottomSheetDialog(R.layout.modal_detail_search_address) {

    override val logTag: String = "DetailSearchAddressModal"

    override val menuRes: Int = R.menu.menu_done

    private val args by navArgs<DetailSearchAddressModalArgs>()

    // Taken lazily from the activity-scoped injection view model, so the view model it holds is
    // shared with the activity rather than owned by this dialog.
    private val injection: DetailSearchAddressInjection by lazy {
        activityViewModels<RegistrationAppInjectionViewModel>().value.detailSearchAddress
    }

    private val detailSearchAddressViewModel by lazy { injection.viewModel }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.menuDone_done) {
            // The spinner is switched on before validation. Only the invalid-fields branch and the
            // subscription shortcut switch it off in this class; the server-check path does not
            // clear it here.
            detailSearchAddressViewModel.networkCallActive += true
            if (areAllFieldsValid()) {
                isAddressValid()
            } else {
                detailSearchAddressViewModel.networkCallActive += false
            }
            // Only the done item is consumed; any other item returns false and is left to default
            // handling.
            return true
        }
        return false
    }

    // All five checks run eagerly inside listOf before allTrue, so every empty required field
    // shows its error at once instead of stopping at the first. Unit/building is optional and not
    // checked.
    private fun areAllFieldsValid(): Boolean = listOf(
        detailSearchAddress_postalCode.checkRequiredField(),
        detailSearchAddress_street.checkRequiredField(),
        detailSearchAddress_townCity.checkRequiredField(),
        detailSearchAddress_country.checkRequiredField(),
        detailSearchAddress_state.checkRequiredField()
    ).allTrue()

    internal fun createCaptureAddressNameDialog(context: Context): AlertDialog =
        MaterialAlertDialogBuilder(context)
            .setView(R.layout.dialog_save_this_address)
            .setTitle(R.string.save_this_address)
            .setPositiveButton(R.string.ok, null)
            .setNegativeButton(R.string.cancel, null)
            .create()

    private fun isAddressValid() {
        // The country is converted once and reused for both the state formatting and the country
        // field, so the two stay consistent.
        val twoLetterCountryName = getTwoLetterCountryName(detailSearchAddress_country.text)
        // Stored before any check because the save dialog in onViewCreated later reads this value
        // back.
        detailSearchAddressViewModel.address.value = BillingAddress(
            address1 = detailSearchAddress_street.text,
            address2 = detailSearchAddress_unitBuilding.text,
            city = detailSearchAddress_townCity.text,
            state = formatStateForBillingAddress(detailSearchAddress_state.text, twoLetterCountryName),
            zip = detailSearchAddress_postalCode.text,
            country = twoLetterCountryName
        )
        launch {
            // Subscriptions outside the confirm-account flow skip the server-side address check
            if (detailSearchAddressViewModel.productType == ProductType.SUBSCRIPTION &&
                    args.registrationIdIfIsForConfirmAccountScreen == null)
            {
                // Emitting true triggers the same observer a successful check would, so the naming
                // dialog still appears.
                detailSearchAddressViewModel.isAddressValid += true
                detailSearchAddressViewModel.networkCallActive += false
                return@launch
            }
            // Failures show a snackbar anchored on the progress bar, with a generic message when
            // none is given. view?.context skips this if the view was destroyed while the call was
            // running.
            detailSearchAddressViewModel
                .checkAddressValid(
                    args.registrationIdIfIsForConfirmAccountScreen,
                    args.driverTypeIfIsForConfirmAccountScreen
                )
                .onFailureWithMessage { message ->
                    view?.context?.let {
                        detailSearchAddress_progressBar
                            .snackbar(
                                message ?: it.strings[R.string.oops_something_went_wrong_please_try_again]
                            )
                    }
                }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = strings[R.string.enter_location]
        // Posted so the sheet expands only after the view has been laid out.
        view.post { expandBottomSheet() }

        detailSearchAddress_postalCode.setUpRequiredField(null)
        detailSearchAddress_street.setUpRequiredField(null)
        detailSearchAddress_townCity.setUpRequiredField(null)
        detailSearchAddress_country.setUpRequiredField(null)
        detailSearchAddress_state.setUpRequiredField(null)

        // Presets the state suggestions from the navigation argument. orNull filters the lookup
        // result so setCountry runs only when it yields a value.
        getTwoLetterCountryName(args.country).orNull()?.let {
            detailSearchAddress_stateAutoComplete?.setCountry(it)
        }

        // Keeps the state suggestions in step with the country while the user types.
        detailSearchAddress_country.onTextChanged {
            getTwoLetterCountryName(this).orNull()?.let {
                detailSearchAddress_stateAutoComplete?.setCountry(it)
            }
        }

        detailSearchAddressViewModel.isAddressValid.filterNulls().watch {
            // Reset to null straight away so the same result is not handled twice. filterNulls
            // keeps this reset from reaching the observer.
            detailSearchAddressViewModel.isAddressValid += null
            if (it) {
                context?.let {
                    val saveThisAddress = createCaptureAddressNameDialog(it)
                    saveThisAddress.show()
                    // The listener is replaced after show() because getButton returns the button
                    // only once the dialog is shown. The dialog now closes only on a valid name;
                    // with the default listener it would close even when the name is empty.
                    saveThisAddress.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                        saveThisAddress.findViewById<TextInputLayout>(R.id.saveThisAddress_name).setUpRequiredField()
                        if (listOf(saveThisAddress.findViewById<TextInputLayout>(R.id.saveThisAddress_name).checkRequiredField()).allTrue()) {
                            // The text field is the view model address's toString(), and the full
                            // address object is kept as location.
                            val bookingAddress = BookingAddress(
                                name = saveThisAddress.findViewById<TextInputLayout>(R.id.saveThisAddress_name).text,
                                address = detailSearchAddressViewModel.address.value.toString(),
                                notes = detailSearchAddress_notes.text,
                                location = detailSearchAddressViewModel.address.value,
                            )
                            injection.onAddressSaved(bookingAddress)
                            saveThisAddress.dismiss()
                            // Closing the naming dialog and then this sheet returns to the caller.
                            // The state-loss variant avoids an exception if state has already been
                            // saved.
                            dismissAllowingStateLoss()
                        }
                    }
                }
            } else {
                // Reached when the check reports false.
                context.toast(getString(R.string.address_is_not_inside_delivery_area))
            }
        }

        // The progress bar follows every change of the flag, whichever path set it.
        detailSearchAddressViewModel.networkCallActive.watch {
            if (it) {
                detailSearchAddress_progressBar.visible()
            } else {
                detailSearchAddress_progressBar.gone()
            }
        }

        setUpAddressViews()
    }

    private fun setUpAddressViews() {
        // Uses the second element of the parsed place. When place is null, every field is set from
        // null.
        with(args.place?.parse()?.second) {
            detailSearchAddress_postalCode.setText(this?.zip)
            detailSearchAddress_street.setText(this?.address1)
            detailSearchAddress_townCity.setText(this?.city)
            detailSearchAddress_country.setText(this?.country)
            detailSearchAddress_unitBuilding.setText(this?.address2)
            detailSearchAddress_stateAutoComplete.setText(this?.state, false)
        }
    }
}
