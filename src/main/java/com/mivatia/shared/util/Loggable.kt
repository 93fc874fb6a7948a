/*
 * Gives implementers short logging and tracking methods. Each forwards to Logger with the
 * implementer's logTag as the tag.
 */
package com.mivatia.shared.util

import android.os.Bundle
import java.io.Serializable

interface Loggable {
    val logTag: String

    fun d(message: String) {
        Logger.debug(logTag, message)
    }

    fun e(message: String) {
        Logger.error(logTag, message)
    }

    fun e(ex: Throwable) {
        Logger.error(logTag, ex)
    }

    fun i(message: String) {
        Logger.info(logTag, message)
    }

    /**
     * Track an event.
     */
    fun track(extra: Bundle? = null) {
        Logger.track(logTag, extra)
    }

    /**
     * Track an event with an array of pairs of extra data.
     */
    fun track(vararg extras: Pair<String, Serializable?>) {
        // The spread operator passes the pairs on as separate varargs rather than as a single
        // array argument.
        Logger.track(logTag, *extras)
    }

    fun v(message: String) {
        Logger.verbose(logTag, message)
    }

    fun w(message: String) {
        Logger.warn(logTag, message)
    }
}
