/*
 * Declares Retrofit endpoints for directions and place autocomplete, both returning Deferred, and
 * caches one generated implementation in the companion.
 */
package com.mivatia.common.network

import com.mivatia.common.domain.GoogleDirections
import com.mivatia.common.domain.GooglePredictions
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Query

internal interface GoogleMapsRetro {
    /**
     * Paths are relative to the base URL that googleRest() sets.
     */
    @GET("directions/json")
    fun directions(@Query("key") key: String, @Query("origin") origin: String?, @Query("destination") destination: String?): Deferred<GoogleDirections>

    @GET("place/autocomplete/json")
    fun placeSearch(@Query("key") key: String, @Query("input") input: String?): Deferred<GooglePredictions>

    companion object {
        private var retroClient: GoogleMapsRetro? = null

        // Built from googleRest() on the first call and reused after that.
        @Deprecated("") fun create() = retroClient ?: googleRest().create(GoogleMapsRetro::class.java).also { retroClient = it }
    }
}
