/*
 * Gets billing addresses from two sources: the Places autocomplete screen and a manual entry
 * dialog. Both produce a BillingAddress. createAddressPickerIntent opens the Places search, and
 * Place.parse turns the chosen place's address components into a BillingAddress, with its state
 * formatted by formatStateForBillingAddress. createCaptureAddressDialog shows an existing address
 * for editing and returns the fields' contents through its callback when OK is pressed.
 */
package com.mivatia.registration.util.extensions

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.mivatia.registration.R
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.data.model.BillingAddress
import com.mivatia.shared.ui.customview.StateAutoComplete
import com.mivatia.shared.util.multiLet
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.text
import com.mivatia.shared.util.extensions.getTwoLetterCountryName
import com.mivatia.shared.util.extensions.orElse
import com.mivatia.shared.util.extensions.orNull
import com.mivatia.shared.util.extensions.setText
import com.mivatia.shared.util.extensions.visible
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout

fun Context.createAddressPickerIntent(query: String? = null): Intent {
    // Only these two fields are requested: parse reads the components, and the plain address
    // string is returned beside them.
    val fields = listOf(Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS)

    // The query, if given, is placed in the search box before the user types.
    return Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
        .setInitialQuery(query)
        .build(this)
}

fun Context.createCaptureAddressDialog(
    billingAddress: BillingAddress? = null,
    onAddressCaptured: (BillingAddress?) -> Unit
): AlertDialog {
    // The cancel button has no listener, so pressing it just dismisses the dialog and the callback
    // is not called.
    val alertDialog =
        MaterialAlertDialogBuilder(this).setView(R.layout.address_dialog).setTitle(R.string.check_your_address)
            .setNegativeButton(R.string.cancel, null).create()

    if (billingAddress != null) {
        // fields are filled in once the dialog is shown
        alertDialog.setOnShowListener {
            // If no two-letter code can be derived from the country, the state autocomplete keeps
            // its default country.
            getTwoLetterCountryName(billingAddress.country ?: RegistrationDataStore.Auth.country.value).orNull()?.let { countryCode ->
                alertDialog.findViewById<StateAutoComplete>(R.id.addressDialog_stateAutoComplete)
                    ?.setCountry(countryCode)
            }

            // The state field is hidden for GB addresses, matching formatStateForBillingAddress,
            // which gives GB an empty state.
            alertDialog.findViewById<TextInputLayout>(R.id.addressDialog_state)
                .visible((getTwoLetterCountryName(billingAddress.country ?: RegistrationDataStore.Auth.country.value)) != "GB")
            alertDialog.findViewById<TextInputLayout>(R.id.addressDialog_address).setText(billingAddress.address1)
            alertDialog.findViewById<TextInputLayout>(R.id.addressDialog_suiteApt).setText(billingAddress.address2)
            alertDialog.findViewById<TextInputLayout>(R.id.addressDialog_city).setText(billingAddress.city)
            alertDialog.findViewById<TextInputLayout>(R.id.addressDialog_state).setText(billingAddress.state)
            alertDialog.findViewById<TextInputLayout>(R.id.addressDialog_postalCode).setText(billingAddress.zip)
            // With no country on the address, the country saved in RegistrationDataStore.Auth is
            // shown instead.
            alertDialog.findViewById<TextInputLayout>(R.id.addressDialog_country).setText(
                billingAddress.country ?: RegistrationDataStore.Auth.country.value
            )
        }
    }

    // The OK handler reads all six fields whether or not the dialog was prefilled; the result
    // passed to the callback may be null, as its parameter type allows.
    alertDialog.setButton(
        AlertDialog.BUTTON_POSITIVE,
        strings.get(R.string.ok)
    ) { _, _ ->
        val address = multiLet(
            alertDialog.findViewById<TextInputLayout>(R.id.addressDialog_address).text,
            alertDialog.findViewById<TextInputLayout>(R.id.addressDialog_suiteApt).text,
            alertDialog.findViewById<TextInputLayout>(R.id.addressDialog_city).text,
            alertDialog.findViewById<TextInputLayout>(R.id.addressDialog_state).text,
            alertDialog.findViewById<TextInputLayout>(R.id.addressDialog_postalCode).text,
            alertDialog.findViewById<TextInputLayout>(R.id.addressDialog_country).text
        ) { address, suiteApt, city, state, postalCode, country ->
            BillingAddress(
                address1 = address,
                address2 = suiteApt,
                city = city,
                state = state,
                zip = postalCode,
                country = country,
            )
        }
        onAddressCaptured(address)
    }
    return alertDialog
}

/**
 * For GB the state is always an empty string, not null; for other countries the state is turned
 * into its short display form using that country's state list.
 */
fun formatStateForBillingAddress(state: String?, country: String?): String? =
    when (getTwoLetterCountryName(country)) {
        "GB" -> ""
        else -> multiLet(state, country) { notNullState, notNullCountry ->
            StateAutoComplete.normalizeStateValue(
                StateAutoComplete.Companion.States.getByCountry(notNullCountry),
                notNullState,
                StateAutoComplete.Companion.StateDisplayType.Short
            )
        }
    }

/**
 * Returns the place's full address text paired with the parsed BillingAddress; suiteApt goes
 * straight into address2.
 */
fun Place.parse(suiteApt: String? = null): Pair<String?, BillingAddress> {
    // Each component is entered once per type it carries, so a component "London" with types
    // postal_town and political adds both keys. Later duplicates overwrite earlier ones, and any
    // failure yields an empty map.
    val addressComponentsMap = runCatching {
        this.addressComponents?.asList()?.map { addressComponent ->
            addressComponent.types.map { type ->
                type to addressComponent.name
            }
        }.orEmpty().flatten().toMap()
    }.getOrDefault(hashMapOf())

    // keys are Google Places address component types
    val streetNumber = addressComponentsMap["street_number"] orElse ""
    val route = addressComponentsMap["route"] orElse ""

    // GB addresses take the city from postal_town, because locality there may be missing or name a
    // smaller area.
    val city = if (getTwoLetterCountryName(addressComponentsMap["country"]) != "GB") {
        addressComponentsMap["locality"]
    } else {
        addressComponentsMap["postal_town"]
    }
    // For example, "10" and "Main St" give "10 Main St"; with no street number the text " Main St"
    // trims to "Main St".
    val address1 =
        (streetNumber + " " + route).trim().orNull()
    val state =
        formatStateForBillingAddress(addressComponentsMap["administrative_area_level_1"], addressComponentsMap["country"])
    val zip = addressComponentsMap["postal_code"]
    val country = addressComponentsMap["country"]

    return this.address to BillingAddress(
        address1 = address1,
        address2 = suiteApt,
        city = city,
        state = state,
        zip = zip,
        country = country
    )
}
