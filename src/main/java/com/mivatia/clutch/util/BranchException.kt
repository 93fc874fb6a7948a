/*
 * Runtime exception that wraps Branch session error messages for error reporting.
 */
package com.mivatia.clutch.util

internal class BranchException(message: String? = null) : RuntimeException(message)
