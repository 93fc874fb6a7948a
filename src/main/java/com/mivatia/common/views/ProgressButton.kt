/*
 * Button that can swap its label for an indeterminate progress drawable painted in its text colour
 * and centred over the button. showProgress(true) builds and starts the drawable, hooks this view
 * as its callback and clears the text. showProgress(false) drops the drawable and puts back the
 * last non-empty label, which setText keeps in mText. onMeasure grows the button to fit the
 * drawable, and onDraw centres it.
 */
package com.mivatia.common.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.mivatia.common.views.drawable.IndeterminateProgressDrawable

class ProgressButton : AppCompatButton {
    /**
     * Last non-empty label; empty text, as set while progress shows, never overwrites it.
     */
    private var mText: CharSequence? = null
    private var mDrawableCenter: Drawable? = null

    override fun drawableStateChanged() {
        super.drawableStateChanged()

        val drawableState = drawableState

        if (mDrawableCenter != null) {
            mDrawableCenter!!.state = drawableState
        }

        if (mDrawableCenter != null) {
            mDrawableCenter!!.setBounds(0, 0, mDrawableCenter!!.intrinsicWidth, mDrawableCenter!!.intrinsicHeight)
        }

        invalidate()
    }

    override fun invalidateDrawable(dr: Drawable) {
        // The drawable calls this through its callback when it changes, so redrawing the whole
        // view here makes each animation frame appear.
        super.invalidateDrawable(dr)
        invalidate()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        run {
            if (mDrawableCenter != null) {
                val rect = mDrawableCenter!!.bounds
                if (rect != null) {
                    canvas.save()
                    // Bounds start at 0, so right and bottom are the drawable's size: width 200
                    // and a 40px drawable give an offset of 100 - 20 = 80.
                    canvas.translate((width / 2 - rect.right / 2).toFloat(), (height / 2 - rect.bottom / 2).toFloat())
                    mDrawableCenter!!.draw(canvas)
                    canvas.restore()
                }

            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val r = mDrawableCenter ?: return

        // Update min size requirements
        val width = Math.max(measuredWidth,
                r.intrinsicWidth)
        val height = Math.max(measuredHeight,
                r.intrinsicHeight)
        setMeasuredDimension(width, height)
    }

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        super.setText(text, type)
        if (text.isNotEmpty()) {
            mText = text
        }
    }

    fun showProgress(showProgress: Boolean) {
        val d = if (showProgress)
            IndeterminateProgressDrawable(context, currentTextColor)
        else
            null

        val drawableState = drawableState

        d?.state = drawableState
        d?.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)
        d?.callback = this

        if (d != null) {
            d.start()
        }

        // Empty text here skips the mText update in setText, so the label survives until progress
        // is hidden.
        setText(if (showProgress) "" else mText ?: "")
        mDrawableCenter = d
        invalidate()
        requestLayout()
    }
}
