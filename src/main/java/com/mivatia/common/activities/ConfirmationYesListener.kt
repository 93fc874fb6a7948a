/*
 * Resumes the waiting continuation with true when the "yes" button is clicked, which hands a
 * positive answer to the suspended confirmation caller.
 */
package com.mivatia.common.activities

import android.content.DialogInterface
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class ConfirmationYesListener(private val cont: CancellableContinuation<Boolean>) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface?, which: Int) = cont.resume(true)
}
