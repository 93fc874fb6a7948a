package com.mivatia.common.identity

import android.os.Build
import android.text.Html
import android.text.Spanned
import com.norrilin.mobilesdk.DriversLicenseCard
import com.norrilin.mobilesdk.FacialData
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * API 24 and later take the legacy-mode flag. Older releases only have the deprecated
 * single-argument overload, hence the suppression.
 */
@Suppress("DEPRECATION")
fun String.fromHtml(): Spanned = when {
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
    // With empty userData the link stays bare. For ["A","B","1","x@y"] it becomes
    // link?name=A%20B&phone=1&email=x@y.
    if (userData.isNotEmpty()) {
        postUrl = "$postUrl?name=${userData.getOrNull(0)}%20${userData.getOrNull(1)}" +
                "&phone=${userData.getOrNull(2)}&email=${userData.getOrNull(3)}"
        // homeAddress is added only when a fifth entry exists. If UTF-8 encoding throws, the
        // address is silently left out.
        if (userData.getOrNull(4) != null) {
            try {
                postUrl = "$postUrl&homeAddress=${URLEncoder.encode(userData.getOrNull(4), "UTF-8")}"
            } catch (e: UnsupportedEncodingException) {
            }
        }
    }

    // Every literal "${link}" in text is replaced by the anchor. Text without it comes back
    // unchanged.
    return text.replace("\${link}", "<a href=\"$postUrl\">$linkName</a>")
}

/**
 * storeOnly is always sent as "true".
 */
fun BaseIdentityData.getBasicPost(): ArrayList<Pair<String, String>> = arrayListOf(
        Pair("deviceGuid", deviceGuid),
        Pair("storeOnly", "true")
)

fun BaseIdentityData.getBytePost(): ArrayList<Pair<String, ByteArray>> = arrayListOf(
        Pair("licenseFront", licenseFront),
        Pair("licenseBack", licenseBack)
)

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
                e0(),
                i(),
                h(),
                r(),
                c0(),
                Z(),
                j(),
                B(),
                C(),
                D(),
                h0(),
                i0(),
                I(),
                J(),
                H(),
                F(),
                E(),
                G(),
                t(),
                u(),
                a0(),
                s(),
                L(),
                R(),
                N(),
                O(),
                P(),
                T(),
                x(),
                K(),
                M(),
                Q(),
                S(),
                U(),
                b(),
                c(),
                d(),
                e(),
                f(),
                g(),
                k(),
                m(),
                d0(),
                g0(),
                l(),
                A(),
                b0(),
                y(),
                v(),
                o(),
                n(),
                p(),
                f0(),
                z(),
                V(),
                W(),
                X(),
                Y(),
                q()
        )

fun FacialData.toNorrilinSelfieSubmission(deviceGuid: String) =
        NorrilinSelfieSubmission(
                deviceGuid,
                g,
                h ?: "",
                a(),
                try { facialMatchConfidenceRating.toIntOrNull() ?: 0 } catch (e: Exception) { 0 },
                facialMatch
        )
