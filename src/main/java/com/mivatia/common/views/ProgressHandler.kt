/*
 * Contract for showing progress, with a default duration of 2000, and hiding it.
 */
package com.mivatia.common.views

internal interface ProgressHandler {

    fun showProgress(duration: Long = 2000)

    fun hideProgress()

}
