/*
 * Holds a postal address whose parts are all optional, so it can be passed in a Parcel. It checks
 * whether the required parts are filled in and renders the address as one line of text.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import com.mivatia.shared.util.extensions.getTwoLetterCountryName
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import kotlinx.android.parcel.Parcelize

@Parcelize
data class BillingAddress(
    val address1: String? = null,
    val address2: String? = null,
    val city: String? = null,
    val state: String? = null,
    val zip: String? = null,
    val country: String? = null
) : Parcelable {

    // UK addresses are valid without a state
    fun isValid(): Boolean =
        if (getTwoLetterCountryName(country) == "GB") {
            // The country is normalised only for the GB comparison, and the check below still uses
            // the raw text; address2 is never required in either branch.
            address1.isNotNullOrEmpty() &&
                    city.isNotNullOrEmpty() &&
                    zip.isNotNullOrEmpty() &&
                    country.isNotNullOrEmpty()
        } else {
            // Every other country also needs a non-empty state.
            address1.isNotNullOrEmpty() &&
                    city.isNotNullOrEmpty() &&
                    state.isNotNullOrEmpty() &&
                    zip.isNotNullOrEmpty() &&
                    country.isNotNullOrEmpty()
        }

    override fun toString(): String {
        // Blank optional parts are dropped along with their separators; for example "1 Main St",
        // blank address2, "Springfield", "IL", "62701", "US" gives "1 Main St, Springfield, IL
        // 62701, US".
        return StringBuilder()
            .append(address1)
            .append(if (address2.isNullOrBlank()) "" else " $address2")
            .append(if (city.isNullOrBlank()) "" else ", $city")
            .append(if (state.isNullOrBlank()) "" else ", $state")
            .append(if (zip.isNullOrBlank()) "" else " $zip")
            .append(if (country.isNullOrBlank()) "" else ", $country")
            .toString()
    }
}
