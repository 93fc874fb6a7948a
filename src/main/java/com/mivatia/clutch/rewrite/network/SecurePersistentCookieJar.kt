/*
 * Exposes one lazily built cookie jar that sends each response's cookies to both an in-memory
 * cache and SecureCookiePersistor.
 */
package com.mivatia.clutch.rewrite.network

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.CookieCache
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor
import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 *  Creates a persistent cookie jar by calling the secure implementation [SecureCookiePersistor].
 */
class SecurePersistentCookieJar private constructor(
    private val cache: CookieCache = SetCookieCache(),
    private val persistor: CookiePersistor = SecureCookiePersistor()
) : PersistentCookieJar(cache, persistor) {

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // Every cookie goes into the cache, but the persistor keeps only those with matching
        // names.
        cache.addAll(cookies)
        persistor.saveAll(cookies)
    }

    companion object {

        /**
         * The private constructor makes this lazy instance the only one.
         */
        val cookieJar by lazy { SecurePersistentCookieJar() }

        fun clear() = cookieJar.clear()
    }
}
