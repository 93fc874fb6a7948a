/*
 * Puts custom headers on each request sent through an OkHttp client that installs this
 * interceptor.
 */
package com.mivatia.common.network

import com.mivatia.common.utilities.preferences.PreferenceHelper
import okhttp3.Interceptor
import okhttp3.Response
import java.util.Locale

class AddCustomHeadersInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // The customer-id header is left out while PreferenceHelper.customerId is null, but
        // Accept-Language is always added.
        PreferenceHelper.customerId?.also { builder.addHeader("X-Clutch-Customer-Id", it) }
        builder.addHeader("Accept-Language", Locale.getDefault().toLanguageTag())
        return chain.proceed(builder.build())
    }
}
