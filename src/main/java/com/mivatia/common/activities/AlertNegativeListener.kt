/*
 * A dialog button handler that dismisses the dialog first and then runs the optional negative
 * callback.
 */
package com.mivatia.common.activities

import android.content.DialogInterface

internal class AlertNegativeListener(private val onNegative: Runnable?) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface?, which: Int) {
    dialog?.dismiss()
    onNegative?.run()
  }
}
