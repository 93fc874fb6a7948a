/*
 * A MutableLiveData that saves every set or posted value to the encrypted store as Gson JSON under
 * its key, and can read it back. Loading decrypts and parses the stored JSON, then hands the
 * result to valueLoaded. Setting null deletes the key, and a blank key turns off both saving and
 * loading.
 */
package com.mivatia.shared.data

import androidx.lifecycle.MutableLiveData
import com.mivatia.shared.BaseApplication
import com.mivatia.shared.util.GsonUtil
import com.mivatia.shared.util.extensions.plusAssign
import kotlinx.coroutines.runBlocking

open class PersistableLiveData<T>(val key: String, value: T? = null) : MutableLiveData<T>(value) {

    inline fun <reified E : T> loadValue(){
        loadValue(E::class.java)
    }

    suspend inline fun <reified E : T> loadValueSync(): T?{
        return loadValueSync(E::class.java)
    }

    /**
     * Storage failures are only printed, so the in-memory value stays set even when saving it
     * fails.
     */
    internal open fun persistValue(value: T?) {
        if (key.isBlank()) return
        runCatching {
            if (value == null)
                BaseApplication.cipherStorage.removeKey(key)
            else
                BaseApplication.cipherStorage.encrypt(key, GsonUtil.GSON.toJson(value))
        }.onFailure {
            it.printStackTrace()
        }
    }

    override fun postValue(value: T?) {
        super.postValue(value)
        persistValue(value)
    }

    fun removeKey() {
        runCatching {
            BaseApplication.cipherStorage.removeKey(key)
        }.onFailure {
            it.printStackTrace()
        }
        // This runs even if deleting the key failed.
        valueLoaded(null)
    }

    override fun setValue(value: T?) {
        super.setValue(value)
        persistValue(value)
    }

    @PublishedApi
    internal open fun valueLoaded(value: T?) {
        this += value
    }

    open fun loadValue(cls: Class<out T>?) {
        if (key.isBlank()) return
        // Any read or parse failure leaves the current value and the stored key as they are.
        val call = runCatching {
            BaseApplication.cipherStorage.decrypt(key)?.let { GsonUtil.GSON.fromJson(it, cls) }
        }
        call.onSuccess { valueLoaded(it) }.onFailure { it.printStackTrace() }
    }

    /**
     * Unlike loadValue, this lets decrypt and parse failures reach the caller, and when nothing is
     * stored it passes null to valueLoaded.
     */
    suspend fun loadValueSync(cls: Class<out T>?): T? {
        if (key.isBlank()) return null
        val loadedValue = runBlocking {
            BaseApplication.cipherStorage.decrypt(key)?.let { GsonUtil.GSON.fromJson(it, cls) }
        }
        valueLoaded(loadedValue)
        return loadedValue
    }
}
