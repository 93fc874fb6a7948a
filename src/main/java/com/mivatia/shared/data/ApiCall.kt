/*
 * Wraps an API result with a success flag, a payload, a message and a code. Chainable suspend
 * handlers each return the receiver, so success, failure and finally branches can be written one
 * after another.
 */
package com.mivatia.shared.data

import com.mivatia.shared.util.UI
import com.mivatia.shared.util.extensions.orNull
import com.mivatia.shared.util.rangeTo

data class ApiCall<T>(val success: Boolean, val data: T?, val message: String?, var code: Int = 0)

suspend fun <T> ApiCall<T>?.`finally`(block: suspend (ApiCall<T>?) -> Unit): ApiCall<T>? {
    UI.rangeTo { block(this) }
    return this
}

/**
 * Here and in onFailureWithMessage a null call counts as a failure. onFailureWithData and the
 * onSuccess variants instead return null for a null call and skip their block.
 */
suspend fun <T> ApiCall<T>?.onFailure(block: suspend () -> Unit): ApiCall<T>? = apply {
    if (this == null || !success) UI.rangeTo { block() }
}

suspend fun <T> ApiCall<T>?.onFailureWithData(block: suspend (T?) -> Unit): ApiCall<T>? = this?.apply {
    if (!success) UI.rangeTo { block(data) }
}

suspend fun <T> ApiCall<T>?.onFailureWithMessage(block: suspend (String?) -> Unit): ApiCall<T>? = apply {
    if (this == null || !success) UI.rangeTo { block(this?.message.orNull()) }
}

suspend fun <T> ApiCall<T>?.onSuccess(block: suspend (T?) -> Unit): ApiCall<T>? = this?.apply {
    if (success) UI.rangeTo { block(data) }
}

suspend fun <T> ApiCall<T>?.onSuccessWithApiCall(block: suspend (ApiCall<T>) -> Unit): ApiCall<T>? = this?.apply {
    if (success) UI.rangeTo { block(this) }
}

suspend fun <T> ApiCall<T>?.onSuccessWithMessage(block: suspend (String?) -> Unit): ApiCall<T>? = this?.apply {
    if (success) UI.rangeTo { block(message.orNull()) }
}
