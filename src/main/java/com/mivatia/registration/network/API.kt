/*
 * Lazily builds one Retrofit instance from the registration data store's Retrofit and HTTP client,
 * adding a custom Gson converter, a coroutine call adapter and the auth header interceptor; every
 * service from lazyApiService shares it. The await helpers turn a thrown failure into a value:
 * safeAwait yields the payload or null, and safeAwaitWrapped yields an ApiCall, parsed from the
 * HTTP error body where possible.
 */
package com.mivatia.registration.network

import android.content.ContentValues.TAG
import android.util.Log

import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.shared.data.ApiCall
import com.google.gson.reflect.TypeToken
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * PublishedApi lets the public inline lazyApiService reference this internal value from callers'
 * inlined code.
 */
@PublishedApi
internal val retrofit: Retrofit by lazy {
    RegistrationDataStore.retrofit
        .newBuilder()
        .apply {
            val converterIndex = converterFactories()
                .indexOfFirst { it is GsonConverterFactory }

            // Create our own converter factory using the custom GSON builder
            val gsonConverterFactory = GsonConverterFactory.create(GSONBuilder.GSON)

            // Replace the existing one with our custom one
            if (converterIndex >= 0) {
                // Replacing in place keeps the converter's position, since Retrofit asks converter
                // factories in list order.
                converterFactories()[converterIndex] = gsonConverterFactory
            } else {
                addConverterFactory(gsonConverterFactory)
            }

            addCallAdapterFactory(CoroutineCallAdapterFactory())

            client(RegistrationDataStore.okHttpClient.newBuilder()
                // Add clutch auth token interceptor
                .addInterceptor(ClutchAuthTokenInterceptor())
                .build())

        }.build()
}

inline fun <reified API> lazyApiService(): Lazy<API> {
    return lazy {
        retrofit.create(API::class.java)
    }
}

/**
 * Returns the call's data, or null on any throwable; a 401 or 403 is logged as a warning instead
 * of an error.
 */
suspend fun <T> safeAwait(function: suspend () -> ApiCall<T>): T? {
    return try {
        function().data
    } catch (throwable: Throwable) {

        if ((throwable is HttpException) && (throwable.code() == 401 || throwable.code() == 403)) {
            Log.w("ApiCall", "Received a 401 or 403")
        } else {
            Log.e(TAG, "safeAwait { ApiCall<T> } exception: $throwable")
        }

        throwable.printStackTrace()

        null
    }
}

suspend fun <T> safeAwaitWrapped(function: suspend () -> ApiCall<T>): ApiCall<T> {
    return try {
        function()
    } catch (throwable: Throwable) {

        if ((throwable is HttpException) && (throwable.code() == 401 || throwable.code() == 403)) {
            Log.w("ApiCall", "Received a 401 or 403")
        } else {
            Log.e(TAG, "safeAwaitWrapped { ApiCall<T> } exception: $throwable")
        }

        try {
            try {
                // A non-HTTP throwable fails this cast and lands in the inner catch, yielding a
                // failed ApiCall without a code.
                val httpException = throwable as HttpException
                httpException.printStackTrace()

                // Grab the exception's error body so it can be parsed into the api call type we need to return
                val errorBody = httpException.response()
                    ?.errorBody()
                    ?.string()

                // Create a type from a ApiCall<T>
                val groupListType = object : TypeToken<ApiCall<T>>(){}.type

                // Gson returns null for a null body, so a missing body falls back to a failed
                // ApiCall carrying the HTTP status; for example, a bodyless 500 gives code 500.
                GSONBuilder.GSON
                    .fromJson<ApiCall<T>>(errorBody, groupListType)
                    ?.copy(code = httpException.code())
                    ?: ApiCall<T>(false, null, null, httpException.code())
            } catch (exception: java.lang.Exception) {
                exception.printStackTrace()

                ApiCall<T>(false, null, null)
            }
        } catch (throwable: Throwable) {
            null
        }
    } ?: ApiCall<T>(false, null, null)
}
