package com.mivatia.clutch.util

/**
 * A listener notified when a [ClientPrefs] value changes.
 */
@Deprecated(message = "Use a LifecycleListener")
interface PreferenceChangeListener {
    /**
     * Only the key is passed; the listener must read the new value itself.
     */
    @Deprecated(message = "Pass in values to this class explicitly")
    fun onPreferenceChanged(key: ClientPrefs)
}
