package com.norrilin.acuantfacecapture.overlays

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.norrilin.acuantfacecapture.R
import com.norrilin.acuantfacecapture.model.FaceCaptureOptions
import com.norrilin.acuantfacecapture.model.FaceDetailState

class FacialGraphicOverlay(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val lock = Object()
    private var imageWidth = 0
    private var imageHeight = 0
    private var scaleX = 1.0f
    private var scaleY = 1.0f
    /**
     * A value of 1 makes translateX mirror x across the view width. With width 1080, x = 100 and
     * scaleX 2.25, the result is 1080 - 225 = 855.
     */
    private var facing = 0

    /**
     * Being a set, adding the same graphic twice has no effect, and drawing order is unspecified.
     */
    private val graphics = HashSet<Graphic>()
    private var options: FaceCaptureOptions? = null

    private var text: String = ""
    private val textBounds = Rect()
    private var state = FaceDetailState.NONE
    private var countdown = -1

    /**
     * Size and color on this paint are reset on every draw by setSize and drawText.
     */
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val transparentPaint = Paint().apply {
        color = 0
        strokeWidth = 1000f
    }
    private val eraserPaint = Paint().apply {
        color = 0
        strokeWidth = 1000f
    }

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0
        style = Paint.Style.STROKE
        strokeWidth = 30f
    }

    init {
        textPaint.apply {
            color = Color.WHITE
            textAlign = Paint.Align.LEFT
        }
    }

    abstract class Graphic(private val overlay: FacialGraphicOverlay) {
        /**
         * Draws the graphic on the supplied canvas.  This will be called on the UI thread.
         */
        abstract fun draw(canvas: Canvas)

        /**
         * Adjusts a horizontal value of the supplied value from the detected image reference frame to
         * the view's overlay reference frame, applying a scaling factor.
         */
        fun scaleX(horizontal: Float) = horizontal * overlay.scaleX

        /**
         * Adjusts a vertical value of the supplied value from the detected image reference frame to
         * the view graphic overlay reference frame, applying a scaling factor. This should be used for
         * vertical coordinates in detection results.
         */
        fun scaleY(vertical: Float) = vertical * overlay.scaleY

        /** Adjusts the x coordinate from the detected image reference frame to the view reference frame, mirroring it when the facing value is 1.  */
        fun translateX(x: Float) = if (overlay.facing == 1) overlay.width - scaleX(x) else scaleX(x)

        /** Adjusts the y coordinate from the detected image reference frame to the view reference frame.  */
        fun translateY(y: Float) = scaleY(y)

        /**
         * Lets a graphic request a redraw from any thread.
         */
        fun postInvalidate2() {
            overlay.postInvalidate()
        }
    }

    private fun drawTopMask(canvas: Canvas) {
        val paint = Paint().apply {
            color = Color.parseColor("#A6000000")
            strokeWidth = 1000f
        }

        canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height / 7.5f, paint)
    }

    private fun drawText(canvas: Canvas, fontSize: Float, color: Int) {
        val width = canvas.width
        // Text is placed inside the band covered by the top mask, which is height / 7.5 tall.
        val topMargin = canvas.height / 7.5f
        val centerPercent = .5f
        setSize(fontSize)
        if (text.contains('\n')) {
            val text1 = text.substring(0, text.indexOf('\n'));
            val text2 = text.substring(text.indexOf('\n'));
            textPaint.getTextBounds(text1, 0, text1.length, textBounds)
            val x = (width - textBounds.width()) / 2f
            // The first line's baseline sits at 35% of the mask height and the second at 65%. With
            // a 1500 px tall canvas the mask is 200 px, so the baselines are at y = 70 and y =
            // 130.
            val y = topMargin * (centerPercent - 0.15f)
            textPaint.color = color
            canvas.drawText(text1, x, y, textPaint)
            textPaint.getTextBounds(text2, 0, text2.length, textBounds)
            val x2 = (width - textBounds.width()) / 2f
            val y2 = topMargin * (1 - (centerPercent - 0.15f))
            textPaint.color = color
            canvas.drawText(text2, x2, y2, textPaint)

        } else {
            textPaint.getTextBounds(text, 0, text.length, textBounds)

            val x = (width - textBounds.width()) / 2f
            val y = topMargin * centerPercent
            textPaint.color = color
            canvas.drawText(text, x, y, textPaint)
        }
    }

    private fun drawFaceState(canvas: Canvas) {
        when (state) {
            FaceDetailState.NONE -> {
                text = context.getString(R.string.norrilin_face_camera_initial)
                drawText(canvas, 60f, options?.defaultTextColor ?: Color.WHITE)
            }
            FaceDetailState.FACE_TOO_FAR -> {
                text = context.getString(R.string.norrilin_face_too_far)
                drawText(canvas, 60f, options?.errorTextColor ?: Color.RED)
            }
            FaceDetailState.FACE_TOO_CLOSE -> {
                text = context.getString(R.string.norrilin_face_camera_face_too_close)
                drawText(canvas, 60f, options?.errorTextColor ?: Color.RED)
            }
            FaceDetailState.FACE_GOOD_DISTANCE -> {
                // A countdown of 0 shows the capturing message. Any other value picks the plural
                // form for that number.
                text = if (countdown == 0) {
                    context.getString(R.string.norrilin_face_camera_capturing)
                } else {
                    resources.getQuantityString(R.plurals.norrilin_face_camera_countdown, countdown, countdown)
                }
                drawText(canvas, 70f, options?.goodTextColor ?: Color.GREEN)
            }
            FaceDetailState.FACE_NOT_IN_FRAME -> {
                text = context.getString(R.string.norrilin_face_camera_face_not_in_frame)
                drawText(canvas, 60f, options?.errorTextColor ?: Color.RED)
            }
            FaceDetailState.FACE_MOVED -> {
                text = context.getString(R.string.norrilin_face_camera_face_moved)
                drawText(canvas, 60f, options?.errorTextColor ?: Color.RED)
            }
            FaceDetailState.FACE_ANGLE_TOO_SKEWED -> {
                text = context.getString(R.string.norrilin_face_camera_face_has_angle)
                drawText(canvas, 60f, options?.errorTextColor ?: Color.RED)
            }
            else -> {
            }
        }
    }

    private fun setSize(fontSize: Float) {
        textPaint.textSize = fontSize
        textPaint.getTextBounds(text, 0, text.length, textBounds)

        val mDisplayMetrics = Resources.getSystem().displayMetrics
        val screenWidth = mDisplayMetrics.widthPixels

        // Width is measured on the whole text at the requested size and compared with the device
        // screen width, not the view width. If it is wider, the size drops to 40.
        if (textBounds.width() > screenWidth) {
            textPaint.textSize = 40f
        }
    }

    /** Adds a graphic to the overlay.  */
    fun addGraphic(graphic: Graphic) {
        synchronized(lock) {
            graphics.add(graphic)
        }
        postInvalidate()
    }

    /** Removes all graphics from the overlay.  */
    fun clear() {
        synchronized(lock) {
            graphics.clear()
        }
        postInvalidate()
    }

    /**
     * Sets the camera attributes for size and facing direction, which informs how to transform image
     * coordinates later.
     */
    fun setSourceInfo(imageWidth: Int, imageHeight: Int, facing: Int) {
        synchronized(lock) {
            this.imageWidth = imageWidth
            this.imageHeight = imageHeight
            this.facing = facing
        }
        postInvalidate()
    }

    /**
     * This does not request a redraw itself. The new state appears on the next invalidation.
     */
    fun setFaceState(state: FaceDetailState, countdown: Int) {
        this.state = state
        this.countdown = countdown
    }

    /** Draws the overlay with its associated graphic objects.  */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The lock keeps addGraphic, clear and setSourceInfo from changing the set or the source
        // size while a frame is being drawn.
        synchronized(lock) {
            // Scaling is skipped until the source size is known, which avoids dividing by zero.
            // Until then scaleX and scaleY keep their previous values, starting at 1.0.
            if (imageWidth != 0 && imageHeight != 0) {
                // For example, a 1080 px wide canvas over a 480 px wide image gives scaleX = 2.25.
                scaleX = canvas.width.toFloat() / imageWidth.toFloat()
                scaleY = canvas.height.toFloat() / imageHeight.toFloat()
            }

            for (graphic in graphics) {
                graphic.draw(canvas)
            }
            // The mask is drawn after the graphics so it covers them, and the state text is drawn
            // last so it sits on top of the mask.
            drawTopMask(canvas)
            drawFaceState(canvas)
        }

    }

    fun setOptions(options: FaceCaptureOptions?) {
        this.options = options
    }
}
