/*
 * Names five log levels; their ordinal order is Debug through Error.
 */
package com.mivatia.shared.util

enum class LogLevel {
    Debug, Verbose, Info, Warn, Error
}
