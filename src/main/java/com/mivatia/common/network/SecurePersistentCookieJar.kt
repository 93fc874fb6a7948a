/*
 * A PersistentCookieJar that writes each response's cookies straight into its cache and persistor,
 * plus a shared default jar and a weak registry of all instances. Every jar registers itself on
 * construction, so the companion's clear() can wipe the shared jar and then each jar still
 * reachable.
 */
package com.mivatia.common.network

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.CookieCache
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor
import okhttp3.Cookie
import okhttp3.HttpUrl
import java.util.Collections
import java.util.WeakHashMap

class SecurePersistentCookieJar(
        private val cache: CookieCache = SetCookieCache(),
        private val persistor: CookiePersistor = SecureCookiePersistor()
) : PersistentCookieJar(cache, persistor) {

    companion object {
        /**
         * Weak keys let jars be garbage collected without ever being removed from this set.
         */
        private val instances: MutableSet<SecurePersistentCookieJar> =
                Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<SecurePersistentCookieJar, Boolean>()))

        private val securePersistentCookieJar by lazy {
            SecurePersistentCookieJar()
        }

        fun clear() {
            securePersistentCookieJar.clear()
            // Copy under the set's lock, then clear each jar outside it.
            synchronized(instances) { instances.toList() }.forEach { it.clear() }
        }
    }

    init {
        instances.add(this)
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cache.addAll(cookies)
        persistor.saveAll(cookies)
    }

}
