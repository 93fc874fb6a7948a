/*
 * Shows the host activity's progress spinner on the main thread, creating the dialog only when
 * none is stored yet. If showing it fails with BadTokenException, it logs a debug line and drops
 * the stored dialog.
 */
package com.mivatia.common.activities

import android.view.WindowManager
import com.mivatia.common.utilities.showProgressSpinner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ProgressRunnable(private val host: BaseClutchActivity) : Runnable {
  override fun run() {
    GlobalScope.launch (Dispatchers.Main) {
      if (host.progressDialog == null) {
        host.progressDialog = host.showProgressSpinner()
      }
      try {
        host.progressDialog?.show()
      } catch (ex: WindowManager.BadTokenException) {
        // window manager was in wrong state
        host.debug("Window manager was in the wrong state.")
        // Clearing the dialog makes the next run build a fresh spinner instead of reusing the one
        // that failed.
        host.progressDialog = null
      }
    }
  }
}
