package com.mivatia.clutch.rewrite.network

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The base URL comes from the system property clutch.baseUrl when it is set (the start command and
 * the tests point it at the member API replacement in stubs/); otherwise it is the member API.
 *
 * Reading memberAppGSON and memberAppOkHttpClient here starts their lazy initialization on the
 * first Retrofit use.
 */
internal val memberAppRetrofitInitializer = lazy {
    Retrofit.Builder()
        .baseUrl(System.getProperty("clutch.baseUrl") ?: "https://api.members.example")
        .addConverterFactory(GsonConverterFactory.create(memberAppGSON))
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .client(memberAppOkHttpClient)
        .build()
}
