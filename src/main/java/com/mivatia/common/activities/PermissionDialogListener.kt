/*
 * A dialog click handler that takes no action for any button or dialog.
 */
package com.mivatia.common.activities

import android.content.DialogInterface

private object PermissionDialogListener : DialogInterface.OnClickListener { override fun onClick(dialog: DialogInterface?, which: Int) {} }
