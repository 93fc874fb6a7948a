package com.mivatia.shared.util.extensions

import androidx.annotation.AnyRes

/**
 * Maps resource ids to values
 */
class ResourceMapper<out T>(
    private val mapRes: (Int) -> T
) {
    /**
     * Nothing is cached. mapRes runs again on every call.
     */
    operator fun get(@AnyRes resId: Int): T {
        return mapRes(resId)
    }
}
