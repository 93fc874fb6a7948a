/*
 * Stores only session cookies whose names end with one of three fixed names, keeping them as
 * encoded strings in a ClientPreferences list. saveAll filters and encodes the new cookies and
 * puts them ahead of the older ones it keeps. loadAll decodes the list back, and removeAll deletes
 * entries by matching their encoded form.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.util.ClientPreferences
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor
import com.franmontiel.persistentcookiejar.persistence.SerializableCookie
import okhttp3.Cookie

internal class SecureCookiePersistor : CookiePersistor {
    /**
     * Matched by suffix, so a cookie named X_PLAY_SESSION is kept too.
     */
    private val persistingCookieNames = listOf(
        "CLUTCH_SSO_AUTH_SESSION",
        "CLUTCH_SESSION",
        "PLAY_SESSION"
    )

    override fun clear() {
        ClientPreferences.persistingCookies = mutableListOf()
    }

    override fun loadAll(): MutableList<Cookie> {
        // Entries that fail to decode come back null and are dropped, so a corrupt entry is
        // skipped rather than returned.
        return (ClientPreferences.persistingCookies ?: emptyList()).map { SerializableCookie().decode(it) }
            .filterNotNull()
            .toMutableList()
    }

    override fun removeAll(collection: MutableCollection<Cookie>?) {
        // Stored entries are encoded cookies, so compare against the same encoding
        ClientPreferences.persistingCookies?.removeAll(
            (collection?.map(SerializableCookie()::encode) ?: emptyList()).filterNotNull().toMutableList()
        )
        // Reassigns the property with a fresh list; when nothing was stored, it becomes an empty
        // list.
        ClientPreferences.persistingCookies = (ClientPreferences.persistingCookies ?: emptyList()).filterNotNull()
            .toMutableList()
    }

    override fun saveAll(collection: MutableCollection<Cookie>?) {
        // Newly accepted cookies come first, followed by everything already stored that they do
        // not replace; a null collection leaves the stored list unchanged.
        val accepted = collection?.filter { persistingCookieNames.any( it.name::endsWith ) }
        ClientPreferences.persistingCookies = (accepted
            ?.map(SerializableCookie()::encode)
            ?: emptyList()).filterNotNull().toMutableList().apply {
            addAll((ClientPreferences.persistingCookies ?: emptyList()).filter { stored ->
                val old = SerializableCookie().decode(stored)
                // A stored cookie is dropped only when a new one has the same name, domain and
                // path; entries that fail to decode stay.
                old == null || accepted.orEmpty().none { it.name == old.name && it.domain == old.domain && it.path == old.path }
            })
        }.filterNotNull().toMutableList()
    }
}
