package com.mivatia.common.activities

import android.os.Handler
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import com.mivatia.common.R
import com.mivatia.common.utilities.emptyNull
import com.mivatia.common.utilities.fromHtml
import com.mivatia.common.utilities.resToColor
import com.mivatia.common.utilities.stringRes
import com.google.android.material.snackbar.Snackbar

/**
 * Displays a snackbar message.  If a resource is passed, its value will be used, otherwise the message will be used.
 */
private class SnackbarTask(
  private val activity: BaseClutchActivity,
  private val resourceId: Int?,
  private val message: String?,
  private val dismissRun: Runnable?,
  private val content: View?,
  private val isError: Boolean
) {
  fun show() {
    // Int.MIN_VALUE counts as no resource; with no resource and an empty or null message, nothing
    // is shown.
    if ((resourceId == null || resourceId == Int.MIN_VALUE) && message.isNullOrEmpty()) {
      return
    }
    // The snackbar is shown indefinitely and dismissed by this runnable instead of a fixed duration.
    val dismissRunnable = Runnable {
      activity.hideSnackbar()
      dismissRun?.run()
    }
    // Handler() binds to the calling thread's looper, so show() must run on a thread that has one.
    val handler = Handler()
    // Falls back from the given view to the coordinator, then to the window's content root.
    val view: View = content ?: activity.findViewById(R.id.clutch_coordinator) ?: activity.findViewById(android.R.id.content)
    // A usable resource wins over the message.
    val displayText = resourceId?.takeIf { it != Int.MIN_VALUE }?.stringRes() ?: message.emptyNull().orEmpty()
    val textColor = R.color.background.resToColor()
    val coloredText = with(SpannableStringBuilder()) {
      // Apply an element of color to the text
      append(with(SpannableString(displayText)) {
        // Set the text color first
        setSpan(ForegroundColorSpan(textColor), 0, displayText.length, 0)
        this
      })
    }
    val messageBar = Snackbar.make(view, coloredText, Snackbar.LENGTH_INDEFINITE)
      .setAction(R.string.ok_bold.stringRes().fromHtml()) {
        // Pressing OK drops the pending timeout, so dismissRun runs only once for this path.
        handler.removeCallbacks(dismissRunnable)
        activity.hideSnackbar()
        dismissRun?.run()
      }.setActionTextColor(textColor)
    // Set the color
    val bar = messageBar.view
    val backgroundColor = (if (isError) R.color.error_background else R.color.success_background).resToColor()
    bar.setBackgroundColor(backgroundColor)
    messageBar.show()
    activity.messageSnackbar = messageBar
    // Schedule dismissal of the snackbar
    handler.postDelayed(dismissRunnable, 4000)
  }
}
