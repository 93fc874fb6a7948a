/*
 * Shows a dialog that spans the full screen width and sits at the given gravity, by resizing its
 * window each time it starts.
 */
package com.mivatia.common.views

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager

class FullWidthDialog(
    context: Context,
    themeResId: Int,
    private var gravity: Int = Gravity.BOTTOM,
    var fullHeight: Boolean = false
) :
    Dialog(context, themeResId) {

    override fun onStart() {
        super.onStart()
        val lp = window!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = this.gravity

        // Height is read from fullHeight on every start, so changing that flag takes effect the
        // next time the dialog is shown.
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, if (fullHeight) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT)
        window!!.attributes = lp
    }
}
