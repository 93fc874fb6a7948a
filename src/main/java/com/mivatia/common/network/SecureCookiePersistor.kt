package com.mivatia.common.network

import com.mivatia.common.utilities.preferences.PreferenceHelper
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor
import com.franmontiel.persistentcookiejar.persistence.SerializableCookie
import okhttp3.Cookie

class SecureCookiePersistor : CookiePersistor {

    override fun clear() {
        PreferenceHelper.removeKey("cookies")
    }

    override fun loadAll(): List<Cookie> {
        return PreferenceHelper.getPersistingCookies().map { SerializableCookie().decode(it) }.toList()
    }

    override fun removeAll(cookies: MutableCollection<Cookie>?) {
        val persistingCookies = PreferenceHelper.getPersistingCookies()
        if (cookies != null) {
            // Stored entries are serialized cookies, so compare in the same form
            val cookieSerialized = SerializableCookie()
            persistingCookies.removeAll(cookies.map { cookieSerialized.encode(it) }.toList())
        } else {
            persistingCookies.removeAll(listOf())
        }
        PreferenceHelper.setPersistingCookies(persistingCookies)
    }

    override fun saveAll(newCookies: MutableCollection<Cookie>?) {
        val cookieSerialized = SerializableCookie()
        if (newCookies != null) {
            val persistCookies = mutableListOf<Cookie>()

            // Only save cookies we need to persist
            for (cookie in newCookies) {
                // A name matches when it starts with any listed entry, so each entry acts as a
                // prefix; other cookies are not stored.
                if (persistingCookieNames.any { cookie.name.startsWith(it) }) {
                    persistCookies.add(cookie)
                }
            }

            // Add new cookies and remove existing duplicate cookies
            val cookies = persistCookies.map {
                cookieSerialized.encode(it)
            }.toMutableSet()
            // Equal strings collapse in the set, and insertion order puts new entries ahead of
            // stored ones. Stored cookies replaced by a new one are dropped.
            cookies.addAll(PreferenceHelper.getPersistingCookies().filter { stored ->
                val old = cookieSerialized.decode(stored)
                old == null || persistCookies.none {
                    it.name == old.name && it.domain == old.domain && it.path == old.path
                }
            })
            PreferenceHelper.setPersistingCookies(cookies.toMutableList())
        } else {
            // Remove lingering duplicate cookies
            val cookies = mutableSetOf<String>()
            // A null input writes nothing new and only drops exact repeats already stored.
            cookies.addAll(PreferenceHelper.getPersistingCookies())
            PreferenceHelper.setPersistingCookies(cookies.toMutableList())
        }
    }
}
