package com.mivatia.registration.util

import java.io.Serializable

/**
 * A null value counts as not initialized, so the initializer runs on every read until it returns a
 * non-null value.
 */
internal open class LazyUntilValue<T>(private val initializer: () -> T) : Serializable, Lazy<T> {
    @Volatile
    private var _value: T? = null

    /**
     * Assigning null clears the value, so the next read runs the initializer again. A value set
     * while another thread runs the initializer waits for it, so the initializer's result cannot
     * overwrite the new value.
     */
    open operator fun setValue(any: Any, property: Any, t: T?) {
        synchronized(this) { _value = t }
    }

    open operator fun getValue(any: Any, property: Any): T {
        val value = _value
        if (value != null) {
            return value
        }
        // The volatile read above skips the lock once a value is stored; the re-check here keeps
        // the initializer from running twice.
        return synchronized(this) {
            _value ?: initializer().also { _value = it }
        }
    }

    override val value: T get() = getValue(any = Unit, property = Unit)
    override fun isInitialized() = _value != null
    override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}
