/*
 * Supplies the API interface, building it anew from memberAppRetrofit on each invocation.
 */
package com.mivatia.clutch.rewrite.network

internal object ClutchServiceLazyApiService: () -> ClutchServiceApiInterface {
    override fun invoke(): ClutchServiceApiInterface =
        memberAppRetrofit.create(ClutchServiceApiInterface::class.java)
}
