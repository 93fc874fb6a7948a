/*
 * Draws one trimmed string in a colour taken from a colour resource. The paint is built once in
 * init and reused by every draw, while setAlpha and setColorFilter change that same paint for
 * later draws.
 */
package com.mivatia.registration.ui.customview.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

import androidx.annotation.ColorRes

import com.mivatia.registration.R
import com.mivatia.shared.util.extensions.colors
import com.mivatia.shared.util.extensions.toPx

class TextDrawable(
    context: Context,
    private val string: String?,
    @ColorRes private val color_2: Int = R.color.black
) : Drawable() {

    private val textPaint: Paint
    private val size = context.toPx(36).toFloat()

    init{
        textPaint = Paint().apply {
            color = context.colors[color_2].toInt()
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            // The text size comes from size, so if toPx(36) returned 36, textSize would be about
            // 11.08 and the anchor in draw would be 28.8.
            textSize = size / 3.25f
            textAlign = Paint.Align.CENTER
            isElegantTextHeight = true
            isAntiAlias = true
            style = Paint.Style.FILL_AND_STROKE
        }
    }

    override fun draw(canvas: Canvas) {
        string?.trim()?.let {
            // With Align.CENTER, x is the text's horizontal centre and y is its baseline; neither
            // depends on bounds. A null string draws nothing.
            canvas.drawText(it, size / 1.25f, size / 1.25f, textPaint)
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        // This only asks for a redraw, because the drawing position never reads bounds.
        invalidateSelf()
    }

    override fun setAlpha(alpha: Int) {
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        textPaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.OPAQUE
}
