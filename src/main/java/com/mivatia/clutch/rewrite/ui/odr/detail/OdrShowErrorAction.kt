/*
 * Suspending wrapper that simply calls the supplied error callback when invoked.
 */
package com.mivatia.clutch.rewrite.ui.odr.detail

class OdrShowErrorAction(private val showError: () -> Unit) {
    suspend operator fun invoke() {
        showError()
    }
}
