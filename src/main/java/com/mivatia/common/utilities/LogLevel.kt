package com.mivatia.common.utilities

/**
 * Helps us to configure how we filter logs.
 */
enum class LogLevel {
    /**
     * Declaration order sets the ordinals. Reordering changes any ordinal-based comparison.
     */
    Debug,
    Verbose,
    Info,
    Warn,
    Error
}
