/*
 * Sends each log call to Android's Logcat and then to every Logger held in the shared companion
 * list, in list order. The interface methods have empty default bodies, so an implementation
 * overrides only the calls it cares about. Level methods write to Logcat before dispatching; track
 * calls skip Logcat and reach only registered loggers. error with a Throwable formats the stack
 * trace for Logcat but hands registered loggers the Throwable itself through logException.
 * Registration is done by adding to loggers directly.
 */
package com.mivatia.shared.util

import android.os.Bundle
import android.util.Log
import java.io.PrintWriter
import java.io.Serializable
import java.io.StringWriter

interface Logger {
    /**
     * Default no-op, so an implementation that only tracks events can ignore log messages.
     */
    fun log(level:LogLevel, tag:String, message:String) {}
    fun track(tag:String, bundle: Bundle? = null) {}
    fun logException(tag:String, throwable:Throwable) {}
    companion object {
        /**
         * Shared by all callers; when it is empty, the level methods still write to Logcat while
         * track does nothing.
         */
        val loggers = mutableListOf<Logger>()

        private fun logToRegisteredLoggers(level:LogLevel, tag:String, message:String) {
            for (logger in loggers) {
                logger.log(level, tag, message)
            }
        }

        private fun logExceptionToRegisteredLoggers(tag:String, ex:Throwable) {
            for (logger in loggers) {
                logger.logException(tag, ex)
            }
        }

        private fun trackToRegisteredLoggers(tag:String, bundle: Bundle?) {
            for (logger in loggers) {
                logger.track(tag, bundle)
            }
        }

        fun debug(tag:String, message:String) {
            Log.d(tag, message)
            logToRegisteredLoggers(LogLevel.Debug, tag, message)
        }

        fun error(tag:String, message:String) {
            Log.e(tag, message)
            logToRegisteredLoggers(LogLevel.Error, tag, message)
        }

        fun info(tag:String, message:String) {
            Log.i(tag, message)
            logToRegisteredLoggers(LogLevel.Info, tag,  message)
        }

        /**
         * No Logcat output here, unlike the level methods; only registered loggers see tracked
         * events.
         */
        fun track(tag: String, bundle: Bundle? = null) {
            trackToRegisteredLoggers(tag, bundle)
        }

        fun verbose(tag:String, message:String) {
            Log.v(tag, message)
            logToRegisteredLoggers(LogLevel.Verbose, tag, message)
        }

        fun warn(tag:String, message:String) {
            Log.w(tag, message)
            logToRegisteredLoggers(LogLevel.Warn, tag, message)
        }

        /**
         * Adds each pair into a bundle as a key-value pair and passes it to the registered loggers.
         */
        fun track(tag: String, vararg extras: Pair<String, Serializable?>)  {
            // Later pairs overwrite earlier ones with the same key, so ("a", 1) then ("a", 2)
            // leaves 2; null values are stored as null entries.
            val bundle = Bundle()
            for (pair in extras)
                bundle.putSerializable(pair.first, pair.second)

            trackToRegisteredLoggers(tag, bundle)
        }

        fun error(tag:String, ex: Throwable) {
            // The stack trace is rendered into a string only for Logcat; registered loggers
            // receive the Throwable through logException, not log.
            val sw = StringWriter()
            ex.printStackTrace(PrintWriter(sw))
            val stacktrace = sw.toString()
            Log.e(tag, "Exception: $ex\n$stacktrace")
            logExceptionToRegisteredLoggers(tag, ex)
        }
    }
}
