/*
 * A dialog click handler that only dismisses the dialog and ignores a null one.
 */
package com.mivatia.common.activities

import android.content.DialogInterface

private object AlertDismissListener : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface?, which: Int) { dialog?.dismiss() }
}
