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
