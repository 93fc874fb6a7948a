/*
 * Holds one dialog together with its upgrade state. Each with-method sets fields on this object
 * and returns it, so calls can be chained.
 */
package com.mivatia.common.domain

import android.app.Dialog

// Tracks additional data for force-upgrade logic
class PendingDialogData(var activeDialog: Dialog?) {
	var navigateToHQ: Boolean = false
	var minVersion: MinVersion? = null
	var continueRunnable: Runnable? = null
	var exitRunnable: Runnable? = null
	/**
	 * True once any of the three upgrade fields is set, for example after withUpgradeData.
	 */
	fun needsUpgrade(): Boolean =
		minVersion != null || continueRunnable != null || exitRunnable != null

	fun dismiss() {
		activeDialog?.dismiss()
	}
	fun isShowing() = activeDialog != null && activeDialog!!.isShowing

	fun withNavigateToHQ(navigateToHQ: Boolean): PendingDialogData {
		this.navigateToHQ = navigateToHQ
		return this
	}

	fun withUpgradeData(mv : MinVersion, continueRunnable : Runnable?, exitRunnable : Runnable?): PendingDialogData {
		minVersion = mv
		this.continueRunnable = continueRunnable
		this.exitRunnable = exitRunnable
		return this
	}
}
