/*
 * Adds identifying headers to every outgoing request before passing it on. The session token,
 * customer id and rooftop id are added only when present, and the locale, app version code, OS
 * level and device name are always added.
 */
package com.mivatia.clutch.rewrite.network

import android.os.Build
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.registration.data.RegistrationDataStore
import okhttp3.Interceptor
import okhttp3.Response
import java.util.Locale

internal class AddCustomMemberAppHeadersInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val newRequestBuilder = request.newBuilder().apply {
            // header() replaces any earlier value with the same name, and a null value leaves that
            // header out entirely.
            fun ifNonNull(name: String, value: String?) {
                value?.let { header(name, it) }
            }

            ifNonNull("X-Clutch-Guest-Session-Token", RegistrationDataStore.Auth.guestSessionToken.value)
            ifNonNull("X-Clutch-Customer-Id", ClientPreferences.customerId)
            ifNonNull("X-Clutch-Rooftop-Id", ClientPreferences.rooftop?.id)

            // toLanguageTag() gives the locale as a BCP 47 language tag.
            ifNonNull("Accept-Language", Locale.getDefault().toLanguageTag())
            ifNonNull("X-App-Version-Code", 27371.toString())
            ifNonNull("X-Android-OS", Build.VERSION.SDK_INT.toString())
            ifNonNull("X-Android-Device", Build.DEVICE)
        }.build()

        return chain.proceed(newRequestBuilder)
    }
}
