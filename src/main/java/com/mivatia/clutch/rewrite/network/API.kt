/*
 * Exposes the shared Retrofit, OkHttp client and Gson as lazily built top-level values, and
 * lazyApiService defers creating an API interface until first access.
 */
package com.mivatia.clutch.rewrite.network

import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit

val memberAppRetrofit: Retrofit by memberAppRetrofitInitializer
val memberAppOkHttpClient: OkHttpClient by memberAppOkHttpClientInitializer
val memberAppGSON: Gson by lazy(MemberAppGsonInitializer)

inline fun <reified API> lazyApiService(): Lazy<API> = lazy {
    memberAppRetrofit.create(API::class.java)
}
