/*
 * Writes messages to Android logcat at debug, info, warn, verbose and error levels. Most methods
 * prefix the current thread name and pass the final text to logHelper. The exceptions are verbose
 * and the Throwable overloads of showError, which skip the prefix, and logBundle and logIntent,
 * which never call logHelper. debug, logBundle and logIntent do nothing in non-debug builds.
 */
package com.mivatia.common.utilities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.mivatia.common.BuildConfig
import java.io.PrintWriter
import java.io.StringWriter

@Deprecated("")
object Logger {
    /**
     * Receives the level, tag and final message after each logcat write that forwards it; the
     * default ignores everything.
     */
    var logHelper : (level:LogLevel, tag:String, message:String) -> Unit = {_, _, _ -> }
    fun debug(tag: String, message: String) {
        if (!BuildConfig.DEBUG) return

        val threadName = Thread.currentThread().name
        val logMessage = "[$threadName] $message"

        Log.d(tag, logMessage)
        logHelper(LogLevel.Debug, tag, logMessage)
    }
    fun log(tag:String, message:String) {
        val threadName = Thread.currentThread().name
        val logMessage = "[$threadName] $message"
        Log.i(tag, logMessage)
        logHelper(LogLevel.Info, tag, logMessage)
    }
    /**
     * Returns null in release builds or when the bundle has no keys. Only the first key of keySet
     * is logged, as "key value (className)" plus a newline; a null value gives "key null (null)".
     */
    fun logBundle(tag: String, bundle: Bundle?) : String? {
        if (!BuildConfig.DEBUG) return null

        var logMessage: String? = null
        if (bundle != null) {
            val key = bundle.keySet().firstOrNull() ?: return null
            val value = bundle.get(key.toString())
            logMessage = String.format("%s %s (%s)", key.toString(), value?.toString(), value?.javaClass?.name) + "\n"
            Log.d(tag, logMessage)
        }
        return logMessage
    }

    /**
     * Delegates to logBundle, so only the first extra is logged; returns null when the intent or
     * its extras are null.
     */
    fun logIntent(tag: String, intent: Intent?) : String? {
        if (!BuildConfig.DEBUG) return null

        var logMessage: String? = null
        if (intent?.extras != null) {
            val bundle: Bundle = intent.extras!!
            logMessage = logBundle(tag, bundle)
        }
        return logMessage
    }

    /**
     * Without elements, the current thread's stack is used.
     */
    fun printMessageAndStackTrace(tag: String, message: String, elements: Array<StackTraceElement>? = null) {
        var elements = elements
        if (elements == null) {
            val currentThread = Thread.currentThread()
            elements = currentThread.stackTrace
        }
        val sb = StringBuilder()
        // Caps the output at the first 50 frames, so a 120-frame trace yields 50 CRLF-joined
        // lines, logged at error level through showError(tag, message).
        for (each in elements!!.take(50)) {
            // Adds a separator only between frames, so no CRLF comes before the first frame.
            if (sb.isNotEmpty()) {
                sb.append("\r\n")
            }
            sb.append(each.toString())
        }
        showError(tag, "$message\r\n$sb")
    }

    fun showError(tag: String, ex: Throwable) {
        val sw = StringWriter()
        // This output begins with ex.toString(), so that text appears twice in logMessage.
        ex.printStackTrace(PrintWriter(sw))
        val exceptionAsString = sw.toString()

        val logMessage = "Exception: $ex\n$exceptionAsString"
        Log.e(tag, logMessage)
        logHelper(LogLevel.Error, tag, logMessage)
    }

    fun verbose(tag: String, message: String) {
        Log.v(tag, message)
        logHelper(LogLevel.Verbose, tag, message)
    }

    fun warn(tag: String, message: String) {
        val threadName = Thread.currentThread().name
        val logMessage = "[$threadName] $message"
        Log.w(tag, logMessage)
        logHelper(LogLevel.Warn, tag, logMessage)
    }

    fun showError(tag: String, message: String, ex: Throwable) {
        val sw = StringWriter()
        ex.printStackTrace(PrintWriter(sw))
        val exceptionAsString = sw.toString()

        val logMessage = "Exception: $message\n$ex\n$exceptionAsString"
        Log.e(tag, logMessage)
        logHelper(LogLevel.Error, tag, logMessage)
    }

    fun showError(tag: String, message: String) {
        val threadName = Thread.currentThread().name
        val logMessage = "[$threadName] $message"
        Log.e(tag, logMessage)
        logHelper(LogLevel.Error, tag, logMessage)
    }
}
