package com.mivatia.clutch.rewrite.util

/**
 * Convenience method to return a dynamic map inside a kotlin lazy property
 */
fun <K : Any, V : Any> dynamicMutableMap(compute: (K) -> V) = lazy { DynamicMutableMap(compute) }

/**
 * Convenience method to return a dynamic map inside a kotlin lazy property
 * This variant can be used with suspending functions
 */
fun <K : Any, V : Any> suspendableDynamicMutableMap(compute: suspend (K) -> V) =
    lazy { SuspendableDynamicMutableMap(compute) }

/**
 * A map that computes, stores and returns the value of a missing key on get
 */
class DynamicMutableMap<K : Any, V : Any>(
    private val computeFun: (K) -> V
) : LinkedHashMap<K, V>() {

    override fun get(key: K): V? = super.get(key) ?: computeFun(key).also { put(key, it) }
}
