@file:JvmName("TermsAndConditionsAdapterKt")

package com.mivatia.registration.ui.registration.termsandconditions.adapter

import android.telephony.PhoneNumberUtils
import android.text.Spanned

import com.mivatia.registration.data.model.RegistrationModel
import com.mivatia.registration.data.model.Term
import com.mivatia.shared.util.extensions.fromHtml

import java.net.URLEncoder

// Replaces the ${link} placeholder in the term's description with an anchor to its link,
// carrying the customer's details as query parameters when a model is given.
internal fun descriptionWithMetaData(term: Term?, model: RegistrationModel?): Spanned? {
    // A null term produces an empty Spanned.
    if (term == null) return "".fromHtml()

    var link = term.link
    if (model != null) {
        link += "?name=${model.firstName}%20${model.lastName}&phone=${PhoneNumberUtils.normalizeNumber(model.phoneNumber)}&email=${model.emailAddress}"
        // The home address is added only when valid. If encoding fails, only that parameter is
        // dropped.
        if (model.homeAddress != null && model.homeAddress!!.isValid()) {
            runCatching { link += "&homeAddress=" + URLEncoder.encode(model.homeAddress?.toString(), "UTF-8") }
        }
    }
    // Each ${link} becomes an anchor labelled with the term name. A null description produces
    // empty text.
    return (term.description?.replace("\${link}", "<a href=\"$link\">${term.name}</a>") ?: "").fromHtml()
}
