/*
 * Stores and reads values in the app's default SharedPreferences, keyed by string. Every write
 * goes through saveToPrefsInternal, which picks the typed put from the value's runtime type and
 * removes the key when the value is null. saveToPrefs commits synchronously, while
 * saveToPrefsAsync queues an apply. The deprecated batch helpers take each PersistableLiveData
 * item's key and value and run each read or write as a coroutine on the UI context.
 */
package com.mivatia.shared.data

import android.content.Context
import android.preference.PreferenceManager
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.UI
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

object Persistence {

    /**
     * A Set is cast to Set<String> without checking its elements, and any type outside the listed
     * ones throws IllegalArgumentException before anything is written.
     */
    private fun saveToPrefsInternal(context: Context, key: String, value: Any?, commit: Boolean = false) {
        val edit = PreferenceManager.getDefaultSharedPreferences(context).edit()
        when (value) {
            is Int -> edit.putInt(key, value)
            is Long -> edit.putLong(key, value)
            is Float -> edit.putFloat(key, value)
            is String -> edit.putString(key, value)
            is Boolean -> edit.putBoolean(key, value)
            null -> edit.remove(key)
            is Set<*> -> @Suppress("UNCHECKED_CAST") edit.putStringSet(key, value as Set<String>)
            else -> throw IllegalArgumentException(
                    "\"value\" must be one of the following types (Int, Long, Float, String, Boolean, Set<String>) ")
        }
        // commit returns only once the write is on disk, while apply updates memory at once and
        // writes in the background.
        if (commit)
            edit.commit()
        else
            edit.apply()
    }

    @Deprecated("")
    inline fun <reified T> loadValuesAsync(
            context: Context,
            vararg items: PersistableLiveData<T>
    ) {
        // Returns at once because the GlobalScope job is not kept, so callers cannot tell when the
        // loaded values have been handed to the items.
        GlobalScope.async {
            items.map { item ->
                async(UI) {
                    with(item) {
                        plusAssign(loadFromPrefs<T>(context, key))
                    }
                }
            }.awaitAll()
        }
    }

    @Deprecated("")
    fun saveValuesAsync(
            context: Context,
            vararg items: PersistableLiveData<*>
    ) {
        items.forEach {
            saveToPrefsAsync(
                context,
                it.key,
                @Suppress("DeferredResultUnused")
                it.value
            )
        }
    }

    @Deprecated("")
    suspend fun saveValues(
            context: Context,
            vararg datas: PersistableLiveData<out Any>
    ) {
        datas.map { data ->
            GlobalScope.async(context = UI) {
                saveToPrefs(context, data.key, data.value)
            }
        }.awaitAll()
    }

    @Deprecated("")
    suspend fun removeValues(
        context: Context,
        vararg datas: PersistableLiveData<out Any?>
    ) {
        datas.map { data ->
            GlobalScope.async(UI) {
                removeFromPrefs(context, data.key)
                // Passes null to the item's plusAssign after its key has been removed.
                data.plusAssign(null)
            }
        }.awaitAll()
    }

    suspend fun saveToPrefs(context: Context, key: String, value: Any? = null) {
        saveToPrefsInternal(context, key, value, true)
    }

    internal suspend fun removeFromPrefs(context: Context, key: String) {
        saveToPrefs(context, key, null)
    }

    fun saveToPrefsAsync(context: Context, key: String, value: Any? = null) {
        saveToPrefsInternal(context, key, value, false)
    }

    /**
     * The stored value is cast with as? to the reified T, so a missing key or a mismatched type
     * (for example a String stored where Int is asked for) yields defaultValue.
     */
    inline fun <reified T : Any?> loadFromPrefs(
            context: Context,
            key: String,
            defaultValue: T? = null
    ): T? = PreferenceManager.getDefaultSharedPreferences(context).all[key] as? T ?: defaultValue
}
