package com.mivatia.clutch.rewrite.util

import kotlinx.coroutines.runBlocking

// TODO would be great to find a way to avoid runblocking
class SuspendableDynamicMutableMap<K : Any, V : Any>(
    private val computeFun: suspend (K) -> V
) : LinkedHashMap<K, V>() {

    /**
     * A miss blocks the calling thread until computeFun returns, then caches that value.
     */
    override fun get(key: K): V? = super.get(key) ?: runBlocking { computeFun(key) }.also { put(key, it) }
}
