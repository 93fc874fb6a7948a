/*
 * A callback that takes an optional Throwable and dismisses the held dialog for any cause, null
 * included.
 */
package com.mivatia.common.activities

import androidx.appcompat.app.AlertDialog

internal class DismissOnError(private val dialogToShow: AlertDialog) : (Throwable?) -> Unit {
  override fun invoke(cause: Throwable?) = dialogToShow.dismiss()
}
