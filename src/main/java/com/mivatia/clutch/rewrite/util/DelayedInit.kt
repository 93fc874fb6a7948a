package com.mivatia.clutch.rewrite.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStateAtLeast
import kotlinx.coroutines.launch

/**
 * Returns a holder whose value is computed by [function] once the lifecycle
 * reaches at least [lifecycleState]. Until then the value is null.
 */
fun <T> LifecycleOwner.delayedInit(
  lifecycleState: Lifecycle.State = Lifecycle.State.CREATED,
  function: suspend () -> T,
): DelayedInitValueHolder<T> = object : DelayedInitValueHolder<T>() {
  init {
    // The coroutine runs in lifecycleScope. If the owner is destroyed before the state is reached,
    // the value stays null.
    this@delayedInit.lifecycleScope.launch {
      this@delayedInit.lifecycle.whenStateAtLeast(lifecycleState) {
        // Readers see null until this assignment finishes.
        _value = function.invoke()
      }
    }
  }
}
