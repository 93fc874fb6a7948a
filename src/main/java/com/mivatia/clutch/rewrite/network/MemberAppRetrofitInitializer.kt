package com.mivatia.clutch.rewrite.network

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Reading memberAppGSON and memberAppOkHttpClient here starts their lazy initialization on the
 * first Retrofit use.
 */
internal val memberAppRetrofitInitializer = lazy {
    Retrofit.Builder()
        .baseUrl("https://api.members.example")
        .addConverterFactory(GsonConverterFactory.create(memberAppGSON))
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .client(memberAppOkHttpClient)
        .build()
}
