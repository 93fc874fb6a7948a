/*
 * Lazily builds the shared OkHttp client. Cookies come from SecurePersistentCookieJar and the
 * header interceptor runs as an application interceptor. Logging and 401 reporting run as network
 * interceptors, and connect, write and read all time out after 60 seconds.
 */
package com.mivatia.clutch.rewrite.network

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

internal val memberAppOkHttpClientInitializer = lazy {
    OkHttpClient.Builder()
        .cookieJar(SecurePersistentCookieJar.cookieJar)
        .addInterceptor(AddCustomMemberAppHeadersInterceptor())
        .apply {
            val loggingInterceptor = HttpLoggingInterceptor()
                .apply {
                    // At NONE nothing is logged, so the Cookie redaction matters only if the level
                    // is raised.
                    level = HttpLoggingInterceptor.Level.NONE
                    listOf("Cookie").forEach { headerName ->
                        redactHeader(headerName)
                    }
                }
            addNetworkInterceptor(loggingInterceptor)
        }
        .addNetworkInterceptor(UnhandledHttpCodeInterceptor())
        .connectTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()
}
