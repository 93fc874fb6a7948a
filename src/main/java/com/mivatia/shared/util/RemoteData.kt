/*
 * Wraps a suspending loader in RemoteLiveData on GlobalScope, so loads are not cancelled with any
 * screen or view model.
 */
package com.mivatia.shared.util

import kotlinx.coroutines.GlobalScope

@Deprecated("use plain worker threads instead")
fun <T> remoteData(
    remoteDataCall: suspend () -> T?
): RemoteLiveData<T> {
    return RemoteLiveData(GlobalScope, remoteDataCall)
}

@Deprecated("use plain worker threads instead")
fun <T> remoteDataList(
    remoteDataCall: suspend () -> List<T>
): RemoteLiveData<List<T>> {
    return RemoteLiveData(GlobalScope, remoteDataCall)
}
