/*
 * Holds the primary driver's contact and card details as a mutable, serializable model, deriving a
 * display name and a card-logo drawable from them.
 */
package com.mivatia.clutch.rewrite.data.models

import android.annotation.SuppressLint
import com.mivatia.clutch.R
import java.io.Serializable
import java.util.Locale

data class PrimaryDriver(
    var firstName: String?,
    var lastName: String?,
    var phone: String?,
    var formattedPhone: String?,
    var email: String?,
    var paymentLast4: String?,
    var paymentBrand: String?
) : Serializable {
    /**
     * A null name part renders as the text "null", so firstName "Ann" with lastName null gives
     * "Ann null".
     */
    val fullName: String
        get() = "$firstName $lastName"

    /**
     * Case is ignored; a null or unlisted brand gets the unknown icon.
     */
    @get:SuppressLint("DefaultLocale", "PrivateResource")
    val paymentIconResFromStripe: Int
        /**
         * Converts a Stripe brand name into a drawable resource for the logo of the brand.
         */
        get() = when (paymentBrand?.lowercase(Locale.getDefault())) {
            "american express" -> R.drawable.ic_amex
            "visa" -> R.drawable.ic_visa
            "mastercard" -> R.drawable.ic_mastercard
            "discover" -> R.drawable.ic_discover
            else -> R.drawable.ic_unknown
        }
}
