/*
 * Adds session identity headers, read from the data store's Auth values on every request, before
 * passing the request on.
 */
package com.mivatia.registration.network

import com.mivatia.registration.data.RegistrationDataStore

import okhttp3.Interceptor
import okhttp3.Response

class ClutchAuthTokenInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val builder = request.newBuilder()

        RegistrationDataStore.Auth.run {

            // If a guest session token is present, we need to put that in
            guestSessionToken.value?.let { token ->
                builder.header("X-Clutch-Guest-Session-Token", token)
            }

            // The customer id is sent only when present, and the rooftop id only alongside it; a
            // guest token is added independently.
            if (customerId.value != null) {

                customerId.value?.let { id ->
                    builder.header("X-Clutch-Customer-Id", id)
                }

                if (rooftopId.value != null) {
                    rooftopId.value?.let { id ->
                        builder.header("X-Clutch-Rooftop-Id", id)
                    }
                }
            }
        }

        // Only the rebuilt copy carrying the headers goes on; the original request is left
        // unchanged.
        return chain.proceed(
            builder.build()
        )
    }
}
