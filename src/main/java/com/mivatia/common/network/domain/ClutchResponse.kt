/*
 * Carries an API result (flag, message, payload, status code); hasError() folds these into one
 * check.
 */
package com.mivatia.common.network.domain

data class ClutchResponse<T>(
    val success: Boolean = false,
    val message: String? = null,
    val data: T? = null,
    val size: Int = 0,
    val error: String? = null,
    var responseCode: Int = 200) {

    private val errorCodes = listOf(-1, 400, 401, 403)

    fun hasError(): Boolean {
        // Any one condition suffices, e.g. success true with responseCode 401 still reports an
        // error.
        return error != null || !success || errorCodes.contains(responseCode)
    }

    fun withCode(code: Int): ClutchResponse<T> {
        responseCode = code
        return this
    }
}
