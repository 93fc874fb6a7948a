/*
 * A view click handler that dismisses the dialog given at construction, whatever view was clicked.
 */
package com.mivatia.common.activities

import android.app.Dialog
import android.view.View

private class ContactDialogDismissListener(private val dialog: Dialog) : View.OnClickListener {
  override fun onClick(v: View?) = dialog.dismiss()
}
