package com.mivatia.shared.util.extensions

import android.os.Looper
import android.widget.CompoundButton
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.mivatia.shared.util.UI
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

fun <T> LiveData<T>.hasValue() = value != null
fun <T> LiveData<T>.hasNullValue() = value == null

/**
 * Like [LiveData.map] but without the need to convert [mapFunction] into a Function1. Using the it-value all you have
 * to do is add the arrow: value -> function(value)
 */
operator fun <X, Y> LiveData<X>.rangeTo(mapFunction: (X) -> Y): LiveData<Y?> = Transformations.map(this) { value ->
    runCatching { mapFunction(value) }.getOrNull()
}

/**
 * Like [LiveData.map] but without the need to convert [transform] into a Function1. Using the it-value all you have
 * to do is add the arrow: value -> function(value)
 */
fun <T, R : Any> LiveData<T>.map(transform: (T) -> R): LiveData<R> = MediatorLiveData<R>().also { lv ->
    lv.addSource(this) {
        lv.value = transform(it)
    }
}

/**
 * Observers get an empty list instead of null.
 */
fun <T> LiveData<List<T>?>.orEmptyList(): LiveData<List<T>> = MediatorLiveData<List<T>>().also { lv ->
    lv.addSource(this) { lv.plusAssign(it ?: emptyList()) }
}

/**
 * Every emission is a new mutable copy.
 */
fun <T> LiveData<List<T>?>.orEmptyMutableList(): LiveData<List<T>> = MediatorLiveData<List<T>>().also { lv ->
    lv.addSource(this) { lv.plusAssign((it ?: emptyList()).toMutableList()) }
}

/**
 * Calls [predicate] on every value of [this]. If predicate returns true then the value is sent.
 */
fun <T> LiveData<T>.filter(predicate: T.() -> Boolean): LiveData<T> = MediatorLiveData<T>().also { lv ->
    lv.addSource(this) { if (it.predicate()) lv.plusAssign(it) }
}

infix fun CompoundButton?.bindIsCheckedTo(liveData: MutableLiveData<Boolean>) {
    this?.setOnCheckedChangeListener { _, isChecked ->
        liveData.value = isChecked
    }
}

/**
 * Sets the value like plusAssign, after switching to UI.
 */
@Deprecated("There is already an extension static LiveData.plus()")
suspend fun <T> MutableLiveData<T>.minusAssign(newValue: T?) = withContext(UI) { plusAssign(newValue) }

/**
 * Off the main thread, the caller blocks until UI sets the value, so it is set when this returns.
 */
operator fun <T> MutableLiveData<T>.plusAssign(newValue: T?) {
    if (Looper.myLooper() == Looper.getMainLooper()) this.value = newValue
    else runBlocking(UI) { this@plusAssign.value = newValue }
}

@Deprecated("There is already an extension static LiveData.distinct()")
fun <T> LiveData<T>.distinct(): LiveData<T> = MediatorLiveData<T>().also { lv ->
    var latestValue: T? = null
    // Because latestValue starts null, leading nulls never emit; later values emit only when
    // changed.
    lv.addSource(this) {
        if (latestValue != it) {
            lv += it
            latestValue = it
        }
    }
}

/**
 * A null source gives a LiveData that never emits.
 */
fun <T> LiveData<T>?.filterNulls(default: T? = null): LiveData<T> = MediatorLiveData<T>().also { lv ->
    if (this != null) lv.addSource(this) {
        // Nulls fall back to default and are dropped when default is null too.
        val newValue = it ?: default
        if (newValue != null) lv += newValue
    }
}
