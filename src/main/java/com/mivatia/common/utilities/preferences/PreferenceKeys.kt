/*
 * Names of the encrypted entries that PreferenceHelper reads and writes.
 */
package com.mivatia.common.utilities.preferences

object PreferenceKeys {
	const val Cookie = "cookie"
	const val Cookies = "cookies"
	const val FirstInstall = "FirstInstall"
}
