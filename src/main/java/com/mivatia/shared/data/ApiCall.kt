package com.mivatia.shared.data

/**
 * code defaults to 0 and, being var, can be set after construction.
 */
data class ApiCall<T>(val success: Boolean, val data: T?, val message: String?, var code: Int = 0)
