/*
 * Resumes the waiting continuation with false when the "no" button is clicked, which hands a
 * negative answer to the suspended confirmation caller.
 */
package com.mivatia.common.activities

import android.content.DialogInterface
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class ConfirmationNoListener(private val cont: CancellableContinuation<Boolean>) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface?, which: Int) = cont.resume(false)
}
