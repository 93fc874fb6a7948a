/*
 * Cancels the waiting continuation when the dialog is cancelled, so the suspended caller gets a
 * cancellation instead of a yes or no answer.
 */
package com.mivatia.common.activities

import android.content.DialogInterface
import kotlinx.coroutines.CancellableContinuation

internal class ConfirmationCancelListener(private val cont: CancellableContinuation<Boolean>) : DialogInterface.OnCancelListener {
  override fun onCancel(dialog: DialogInterface?) { cont.cancel() }
}
