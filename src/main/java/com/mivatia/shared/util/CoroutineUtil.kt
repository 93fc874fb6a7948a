/*
 * Starts coroutines from a dispatcher receiver, either detached on GlobalScope or by switching the
 * caller's context, and stretches a suspending action to a minimum duration.
 */
package com.mivatia.shared.util

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

val UI: CoroutineDispatcher = Dispatchers.Main
val BKG: CoroutineDispatcher = Dispatchers.Default
val IO: CoroutineDispatcher = Dispatchers.IO


fun CoroutineDispatcher.launch(
  function: suspend () -> Unit
): Job {
  // GlobalScope ties this work to no caller, so only the returned Job can cancel it.
  return GlobalScope.launch(this) {
    function.invoke()
  }
}

fun <T> CoroutineDispatcher.async(
  function: suspend () -> T
): Deferred<T> {
  return GlobalScope.async(this) {
    function.invoke()
  }
}

suspend fun CoroutineDispatcher.rangeTo(action: suspend () -> Unit) {
  withContext(this) {
    action()
  }
}

suspend fun <T> suspendWithMinTime(
  minTime: Long = 1000,
  context: CoroutineContext? = null,
  action: suspend () -> T
): T {
  // The delay runs alongside action and is awaited afterwards, so with minTime 1000 an action
  // taking 300 ms returns after about 1000 ms.
  val delay = GlobalScope.async(Dispatchers.Default) {
    delay(minTime)
  }
  return withContext(context ?: coroutineContext) {
    action().also {
      delay.await()
    }
  }
}
