/*
 * Extension helpers that turn identity data into what gets sent on: string and byte form fields,
 * submission objects built from SDK card and face results, and HTML terms text with an inserted
 * link that is rendered to a Spanned. The card and selfie converters each take the device GUID,
 * since the SDK objects do not hold it.
 */
package com.mivatia.common.identity

import android.os.Build
import android.text.Html
import android.text.Spanned
import com.norrilin.mobilesdk.DriversLicenseCard
import com.norrilin.mobilesdk.FacialData
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

@Suppress("DEPRECATION")
fun String.fromHtml(): Spanned = when {
    // API 24 and later use the flag-taking overload in legacy mode; older versions fall back to
    // the one-argument call, which is why deprecation is suppressed.
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    else -> Html.fromHtml(this)
}

fun buildTermsHref(
        userData: Array<String>,
        link: String,
        linkName: String,
        text: String
): String {
    var postUrl = link
    if (userData.isNotEmpty()) {
        postUrl = "$postUrl?name=${userData.getOrNull(0)}%20${userData.getOrNull(1)}" +
                "&phone=${userData.getOrNull(2)}&email=${userData.getOrNull(3)}"
        // Only the fifth element is URL-encoded, and it is added only when the array has one; if
        // encoding throws, the URL is kept without homeAddress.
        if (userData.getOrNull(4) != null) {
            try {
                postUrl = "$postUrl&homeAddress=${URLEncoder.encode(userData.getOrNull(4), "UTF-8")}"
            } catch (e: UnsupportedEncodingException) {
            }
        }
    }

    // The escaped dollar matches the literal ${link} placeholder, and every occurrence is
    // replaced; text without the placeholder is returned unchanged, and with empty userData the
    // href is the bare link.
    return text.replace("\${link}", "<a href=\"$postUrl\">$linkName</a>")
}

/**
 * Plain form fields: the device GUID plus storeOnly always sent as the string "true".
 */
fun BaseIdentityData.getBasicPost(): ArrayList<Pair<String, String>> = arrayListOf(
        Pair("deviceGuid", deviceGuid),
        Pair("storeOnly", "true")
)

/**
 * Image fields for the license sides; values may be null, so senders must handle missing captures.
 */
fun BaseIdentityData.getBytePost(): ArrayList<Pair<String, ByteArray?>> = arrayListOf(
        Pair("licenseFront", licenseFront),
        Pair("licenseBack", licenseBack)
)

/**
 * Sets only the GUID and storeOnly, leaving every other submission field at its constructor
 * default.
 */
fun BaseIdentityData.asNorrilinSubmission(): NorrilinSubmission =
        NorrilinSubmission(
                deviceGuid = deviceGuid,
                storeOnly = true
        )

/**
 * Arguments are positional, so their order must match the NorrilinSubmission constructor.
 */
fun DriversLicenseCard.toNorrilinSubmission(deviceGuid: String) =
        NorrilinSubmission(
                deviceGuid,
                nameFirst,
                nameMiddle,
                nameLast,
                nameSuffix,
                address,
                address2,
                address3,
                address4,
                address5,
                address6,
                city,
                state,
                zip,
                county,
                idCountry,
                dateOfBirth,
                issueDate,
                expirationDate,
                license,
                licenseClass,
                restriction,
                endorsements,
                sex,
                eyes,
                hair,
                height,
                weight,
                authenticationResult,
                authenticationResultSummary,
                documentVerificationConfidenceRating,
                addressVerified,
                addressCorrected,
                idVerified,
                transactionId,
                barcodeRead,
                ocrRead,
                issueDate4,
                issueDateLocal,
                documentId,
                motherName,
                nameFirstNonMrz,
                nameLast1,
                nameLast2,
                nameLastNonMrz,
                nameMiddleNonMrz,
                nameSuffixNonMrz,
                nationality,
                original,
                placeOfBirth,
                placeOfIssue,
                side,
                sigNum,
                authenticationObject,
                countryShort,
                dateOfBirth4,
                dateOfBirthLocal,
                docType,
                expirationDate4,
                fatherName
        )

/**
 * A null transactionId becomes an empty string, and a confidence rating that is not an integer,
 * such as "high", becomes 0 while "87" becomes 87; any exception during parsing also yields 0.
 */
fun FacialData.toNorrilinSelfieSubmission(deviceGuid: String) =
        NorrilinSelfieSubmission(
                deviceGuid,
                null, // the SDK's FacialData holds no liveliness result
                transactionId ?: "",
                null, // nor an error message
                try { confidenceRating.toIntOrNull() ?: 0 } catch (e: Exception) { 0 },
                facialMatch
        )
