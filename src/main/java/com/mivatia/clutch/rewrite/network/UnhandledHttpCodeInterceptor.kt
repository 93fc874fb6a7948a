package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.shared.util.extensions.plusAssign
import okhttp3.Interceptor
import okhttp3.Response

/*
 * Reports 401 responses, except for the ignored paths, through ClientPreferences.unhandledHttpCode
 * so that the UI can react to them.
 */
internal class UnhandledHttpCodeInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())

        // Only 401 is reported. Every other status, including other errors, passes through
        // unreported.
        val unhandledCode = when (response.code) {
            401 -> {
                // 401s from these paths are not reported
                val ignorePaths = listOf(
                    "driver/app/drivers/login",
                    "driver/app/drivers/logout",
                    "service/v2/account-information",
                )

                if (ignorePaths.any { path -> response.request.url.toUrl().path.startsWith("/$path") }) {
                    null
                } else {
                    response.code
                }
            }
            else -> null
        }

        // The response is returned unchanged whether or not a code is reported.
        unhandledCode?.let { code ->
            ClientPreferences.unhandledHttpCode += code
        }

        return response
    }
}
