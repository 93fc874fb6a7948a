/*
 * Deprecated functions for directions and place-autocomplete lookups. Each call takes the cached
 * GoogleMapsRetro service, starts the request and awaits the Deferred result. That service is
 * built on the Retrofit instance that googleRest() creates once and keeps in a file-level
 * variable. Any exception while awaiting turns into null, so a null return is the only sign that a
 * call failed.
 */
package com.mivatia.common.network

import com.mivatia.common.domain.GoogleDirections
import com.mivatia.common.domain.GooglePredictions
import com.mivatia.common.utilities.gson
import com.mivatia.common.utilities.networkLogging
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import kotlinx.coroutines.Deferred
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.logging.HttpLoggingInterceptor.Level
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

private var googleRest: Retrofit? = null

@Deprecated("") suspend fun googleDirections(key: String, origin: String?, destination: String?): GoogleDirections? = safeAwait(GoogleMapsRetro.create().directions(key, origin, destination))
@Deprecated("") suspend fun googlePlaceSearch(key: String, input: String?): GooglePredictions? = safeAwait(GoogleMapsRetro.create().placeSearch(key, input))

@Deprecated("") fun googleRest() =
        googleRest ?: Retrofit.Builder().run {
            // The base URL is a setting (-Dgoogle.mapsBaseUrl) whose default is Google's.
            baseUrl(System.getProperty("google.mapsBaseUrl") ?: "https://maps.googleapis.com/maps/api/")
            // Responses are parsed with the shared gson instance, and the coroutine adapter lets
            // service methods return Deferred.
            addConverterFactory(GsonConverterFactory.create(gson.gson()))
            addCallAdapterFactory(CoroutineCallAdapterFactory())
            // Request and response bodies are logged only when networkLogging is true.
            client(OkHttpClient.Builder().addInterceptor(HttpLoggingInterceptor().setLevel(if (networkLogging) Level.BODY else Level.NONE)).build())
            build()
        }.also { googleRest = it }

/**
 * Catches every Exception from await. CancellationException is an Exception, so a cancelled call
 * also returns null instead of rethrowing.
 */
private suspend fun <T> safeAwait(deferred: Deferred<T>): T? = try {
    deferred.await()
}
catch (ignored: Exception) {
    null
}
