/*
 * Image view whose image is an indeterminate progress drawable, started while the view is visible
 * and stopped otherwise. init reads the colour from the progressImageColor attribute and installs
 * the drawable; in the layout editor it skips the attribute and keeps black. Each visibility
 * change calls showProgressDrawable, which refreshes the drawable's state, bounds and callback
 * before starting or stopping it.
 */
package com.mivatia.common.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.mivatia.common.R
import com.mivatia.common.utilities.resToColor
import com.mivatia.common.views.drawable.IndeterminateProgressDrawable

@Deprecated("")
class ProgressImageView : AppCompatImageView {
    private var mColor = Color.BLACK

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        if (!isInEditMode) {
            val attr = context.obtainStyledAttributes(attrs, R.styleable.ProgressImageView)
            try {
                mColor = attr.getColor(R.styleable.ProgressImageView_progressImageColor, R.color.primary_buttons.resToColor())
            } finally {
                attr.recycle()
            }
        }

        setImageDrawable(IndeterminateProgressDrawable(context, mColor))
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        invalidate()
    }

    override fun invalidateDrawable(dr: Drawable) {
        super.invalidateDrawable(dr)
        invalidate()
    }

    override fun onVisibilityChanged(changedView: View, v: Int) {
        super.onVisibilityChanged(changedView, v)

        // Anything but VISIBLE, including INVISIBLE and GONE, stops the animation.
        showProgressDrawable(v == View.VISIBLE)
    }

    fun showProgressDrawable(showProgress: Boolean) {
        // If another image has replaced the progress drawable, the cast gives null and only the
        // redraw and layout request run.
        val d = drawable as? IndeterminateProgressDrawable

        val drawableState = drawableState

        d?.state = drawableState
        d?.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)
        d?.callback = this

        if (showProgress) {
            d?.start()
        } else {
            d?.stop()
        }

        invalidate()
        requestLayout()
    }
}
