/*
 * Callbacks a capture flow uses to show or hide progress, report each captured side or face,
 * report cancels and errors, and hand off finished submissions.
 */
package com.mivatia.common.identity

import androidx.annotation.StringRes

interface IdentityProgressHandler {
    fun showIdentityProgress()
    fun frontCaptured()
    fun backCaptured()
    fun faceCaptured()
    fun onCancel(@StringRes messageResId: Int)
    fun hideIdentityProgress()
    fun onError(retry: Boolean, message: String? = null)
    fun onError(retry: Boolean, @StringRes messageResId: Int)
    fun submitCardData(cardData: NorrilinSubmission)
    fun submitSelfieData(selfieData: NorrilinSelfieSubmission)
}
