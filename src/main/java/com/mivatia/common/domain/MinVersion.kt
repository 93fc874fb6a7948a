/*
 * Holds an upgrade prompt, whether it is required and its link.
 */
package com.mivatia.common.domain

data class MinVersion(val prompt: String, val required: Boolean, val upgradeUrl: String){
	companion object {
		/**
		 * Lives in the companion, so one mutable flag starts false and is shared.
		 */
		var minVersionAck = false
	}
}
