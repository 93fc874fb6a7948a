/*
 * Reads backend settings from the kodein injector when this file's top-level properties are first
 * initialized. It then lazily builds one shared OkHttp client and one Retrofit instance on top of
 * those settings. retroRest reads backendUrl only on its first access, so a later change to
 * backendUrl does not reach it. okHttpClient adds a persistent cookie jar, the custom-header
 * interceptor and optional body logging.
 */
package com.mivatia.common.network

import com.mivatia.common.utilities.gson
import com.mivatia.common.utilities.kodeinInjector
import com.mivatia.common.utilities.networkLogging
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.instanceOrNull
import com.jakewharton.picasso.OkHttp3Downloader
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.logging.HttpLoggingInterceptor.Level
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

val persistingCookieNames: List<String> = kodeinInjector.injector.instance<List<String>>(NetworkConfigTag.PersistingCookieNames).value

/**
 * Returns the same lazily built instance as the retroRest property.
 */
@Deprecated("") fun retroRest(): Retrofit { return retroRest }

var backendUrl: String = kodeinInjector.injector.instance<String>("BackendUrl").value
    get() = field.let {
        (if (!it.startsWith("http")) "https://$it" else it).run { if (endsWith("/")) this else "$this/" }
    }

var webServiceUrl: String = kodeinInjector.injector.instance<String>("WebServiceUrl").value
/**
 * Uses instanceOrNull, so a missing binding leaves this null, unlike the two URLs above.
 */
var commandServiceUrl: String? = kodeinInjector.injector.instanceOrNull<String>("CommandServiceUrl").value

/**
 * A separate client with its own cookie jar instance and without the header or logging
 * interceptors.
 */
val downloader: Any by lazy { OkHttp3Downloader(OkHttpClient.Builder().cookieJar(SecurePersistentCookieJar()).build()) }

val okHttpClient: OkHttpClient by lazy {
    OkHttpClient.Builder()
            .cookieJar(SecurePersistentCookieJar())
            .addInterceptor(AddCustomHeadersInterceptor())
            .addInterceptor(HttpLoggingInterceptor().setLevel(if (networkLogging) Level.BODY else Level.NONE))
            .build()
}

val retroRest: Retrofit by lazy {
    Retrofit.Builder().run {
        baseUrl(backendUrl)
        addConverterFactory(GsonConverterFactory.create(gson.gson()))
        addCallAdapterFactory(CoroutineCallAdapterFactory())
        client(okHttpClient)
        build()
    }
}
