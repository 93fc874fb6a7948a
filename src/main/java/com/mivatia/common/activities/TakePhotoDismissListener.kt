/*
 * A dialog click handler that dismisses the clicked dialog and skips a null one.
 */
package com.mivatia.common.activities

import android.content.DialogInterface

internal object TakePhotoDismissListener : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface?, which: Int) { dialog?.dismiss() }
}
