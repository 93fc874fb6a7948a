/*
 * A text view that calls makeThisTextViewMarquee once during construction, so instances inflated
 * from XML need no further setup.
 */
package com.mivatia.shared.ui.customview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.mivatia.shared.util.extensions.makeThisTextViewMarquee

class MarqueeTextView(context: Context,
                      set: AttributeSet?) : AppCompatTextView(context, set) {

    init {
        makeThisTextViewMarquee()
    }

}
