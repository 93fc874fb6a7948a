package com.mivatia.shared.util

import androidx.lifecycle.MediatorLiveData
import com.mivatia.shared.util.extensions.plusAssign
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.reflect.KProperty

/**
 * LiveData that loads its value from [remoteDataCall] on [coroutineScope] whenever it becomes active.
 */
open class RemoteLiveData<T>(
    private val coroutineScope: CoroutineScope,
    private val remoteDataCall: (suspend () -> T?)? = null
): MediatorLiveData<T>() {

    /**
     * Each inactive-to-active change starts a new load, and the last value stays visible until it
     * is replaced.
     */
    protected override fun onActive() {
        super.onActive()
        refreshDataAsync()
    }

    /**
     * Lets a property be declared with "by" and get this same instance back.
     */
    operator fun getValue(model: Any, kProperty: KProperty<*>): RemoteLiveData<T> {
        return this
    }


    private suspend fun refreshDataInternal() {
        // With no call set, data is null and is still passed on below.
        val data = remoteDataCall?.invoke()

        this += data
    }

    /**
     * Use [refreshDataAsync] or [refreshDataSync] instead.
     */
    @Deprecated("")
    fun refreshData() {
        refreshDataAsync()
    }

    /**
     * asynchronously invoke a data refresh using current coroutine scope.
     */
    fun refreshDataAsync(): Job {
        // The Job lets callers cancel or join this refresh. Each call launches a separate load.
        return coroutineScope.launch {
            refreshDataSync()
        }
    }

    suspend fun refreshDataSync() {
        refreshDataInternal()
    }
}
