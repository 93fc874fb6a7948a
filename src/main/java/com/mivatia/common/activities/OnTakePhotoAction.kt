/*
 * A no-argument function object whose invocation does nothing at all.
 */
package com.mivatia.common.activities

internal object OnTakePhotoAction : () -> Unit { override operator fun invoke() {} }
