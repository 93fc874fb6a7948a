/*
 * Extension functions, all marked deprecated, that let a BaseClutchActivity write debug lines, log
 * messages, log an intent, or report errors. Each call goes straight to the matching Logger
 * function and passes the activity's own logTag. Callers therefore never supply a tag themselves.
 */
package com.mivatia.common.activities

import android.content.Intent
import com.mivatia.common.utilities.Logger

@Deprecated(message = "This now exists in clutch-common.",
  replaceWith = ReplaceWith("com.mivatia.utilities.Logger.debug"))
fun BaseClutchActivity.debug(message: String) = Logger.debug(this.logTag, message)

@Deprecated(message = "This now exists in clutch-common.",
  replaceWith = ReplaceWith("com.mivatia.utilities.Logger.log"))
fun BaseClutchActivity.log(message: String) = Logger.log(this.logTag, message)

@Deprecated(message = "This now exists in clutch-common.",
  replaceWith = ReplaceWith("com.mivatia.utilities.Logger.logIntent"))
fun BaseClutchActivity.logIntent(intent: Intent?) = Logger.logIntent(this.logTag, intent)

@Deprecated(message = "This now exists in clutch-common.",
  replaceWith = ReplaceWith("com.mivatia.utilities.Logger.showError"))
/**
 * There are two showError overloads, one with a Throwable and one without, and each goes to the
 * matching Logger.showError.
 */
fun BaseClutchActivity.showError(message: String, ex: Throwable) = Logger.showError(this.logTag, message, ex)

@Deprecated(message = "This now exists in clutch-common.",
  replaceWith = ReplaceWith("com.mivatia.utilities.Logger.showError"))
fun BaseClutchActivity.showError(message: String) = Logger.showError(this.logTag, message)
