/*
 * Draws a progress bar split into sections: finished sections become fixed-width filled blocks,
 * the current section stretches over the leftover width and fills in proportion to its step, and
 * later sections stay fixed-width blocks. setSectionSizes has to run first, because it fills the
 * size table that moveForward, moveBack, setProgress and onDraw all read. Those three calls move a
 * shared cursor made of the current section, the step inside it and the overall step count, then
 * invalidate so onDraw repaints from that cursor. A missing key reads as 0 from SparseIntArray,
 * which is how the finished state past the last section draws with no fill.
 */
package com.mivatia.common.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.View
import com.mivatia.common.R
import com.mivatia.common.utilities.DimensionUtils

class MultiProgressView : View {
    private var mContext: Context? = null
    var sectionProgress: Int = 0
        private set
    var currentSection: Int = 0
        private set
    private var overallCurrent: Int = 0
    private var overallTotal: Int = 0

    private var progressColor = Color.BLACK
    private var progressBackgroundColor = Color.WHITE

    /**
     * Stays at 50dp only when the view is built without attributes; when attributes are given but
     * this one is absent, init swaps in 25dp instead.
     */
    private var inactiveSectionWidth = DimensionUtils.Factory.dpToPx(50)
    private var sectionPadding = DimensionUtils.Factory.dpToPx(10)

    /**
     * Maps section index 0..n-1 to that section's step count.
     */
    private val sectionSizes = SparseIntArray()

    internal var drawPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    internal var drawBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    internal var drawOutlinePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Capped at 1 so stepping beyond the total never reports more than full.
     */
    val overallProgress: Float
        get() {
            val progress = overallCurrent.toFloat() / overallTotal

            return if (progress > 1) 1.0f else progress
        }

    val sectionProgressPercent: Float
        get() {
            val progress = this.sectionProgress.toFloat() / sectionSizes.get(currentSection)

            return if (progress > 1) 1.0f else progress
        }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, style: Int) : super(context, attrs, style) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        mContext = context

        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MultiProgressView)

            // Integer.MIN_VALUE marks an absent attribute so the checks below can tell it apart
            // from any real size and apply the defaults.
            inactiveSectionWidth = typedArray.getDimensionPixelSize(R.styleable.MultiProgressView_inactiveSectionWidth, Integer.MIN_VALUE)
            sectionPadding = typedArray.getDimensionPixelSize(R.styleable.MultiProgressView_sectionPadding, Integer.MIN_VALUE)
            progressColor = typedArray.getColor(R.styleable.MultiProgressView_progressColor, Color.BLACK)
            progressBackgroundColor = typedArray.getColor(R.styleable.MultiProgressView_progressBackgroundColor, Color.WHITE)

            typedArray.recycle()
        }

        if (inactiveSectionWidth == Integer.MIN_VALUE) {
            inactiveSectionWidth = DimensionUtils.Factory.dpToPx(25)
        }

        if (sectionPadding == Integer.MIN_VALUE) {
            sectionPadding = DimensionUtils.Factory.dpToPx(10)
        }

        drawPaint.color = progressColor
        drawPaint.strokeWidth = DimensionUtils.Factory.dpToPx(2).toFloat()
        drawPaint.style = Paint.Style.FILL

        drawOutlinePaint.color = progressColor
        drawOutlinePaint.strokeWidth = DimensionUtils.Factory.dpToPx(2).toFloat()
        drawOutlinePaint.style = Paint.Style.FILL

        drawBackgroundPaint.color = progressBackgroundColor
        drawBackgroundPaint.strokeWidth = DimensionUtils.Factory.dpToPx(2).toFloat()
        drawBackgroundPaint.style = Paint.Style.FILL
    }

    fun moveBack() {
        // With sizes [3, 2] at section 1 step 0 (overall 3), stepping back gives step -1 and
        // section 0, then step 2 below, and overall 2 = 0 + 2 stays consistent.
        this.sectionProgress--
        this.overallCurrent--

        if (this.sectionProgress < 0) {
            this.currentSection--
        }

        if (this.currentSection >= 0 && this.sectionProgress < 0) {
            // Re-enters the previous section at its last step, one below its full size, so it
            // matches overallCurrent.
            this.sectionProgress = sectionSizes.get(this.currentSection) - 1
        }

        // At section 0 step 0 the section drops to -1 with no previous size to take, so the step
        // is clamped to 0; onDraw's maxOf(currentSection, 0) copes with that negative index.
        if (this.sectionProgress < 0) {
            sectionProgress = 0
        }

        invalidate()
    }

    fun moveForward(): Boolean {
        // With sizes [3, 2], step 2 of section 0 becomes 3, which reaches the size, so the cursor
        // wraps to step 0 of section 1.
        this.sectionProgress++
        this.overallCurrent++

        if (this.sectionProgress >= sectionSizes.get(currentSection)) {
            this.sectionProgress = 0
            this.currentSection++
        }

        val complete: Boolean

        // Past the last section the size lookup returns 0, so every further call bumps the
        // section; clamping to the section count holds it one past the end, and each call keeps
        // returning true.
        if (this.currentSection >= sectionSizes.size()) {
            this.currentSection = sectionSizes.size()
            complete = true
        } else {
            complete = false
        }

        invalidate()

        return complete
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val width = measuredWidth - paddingLeft - paddingRight
        val height = measuredHeight - paddingTop - paddingBottom
        var startX = paddingLeft.toFloat()
        val startY = paddingTop.toFloat()
        val endY = height.toFloat()

        for (i in 0 until this.currentSection) {
            val endX = startX + inactiveSectionWidth
            canvas.drawRect(startX, startY, endX, endY, drawPaint)
            startX = endX + sectionPadding
        }

        // The current section gets all width not taken by the other sections' blocks and gaps:
        // width 1000, three sections, block 50 and padding 10 give 1000 - 2 * 60 = 880.
        val totalSize = width - (sectionSizes.size() - 1) * (inactiveSectionWidth + sectionPadding)
        val size = totalSize.toFloat()
        // A zero size, as when every section is done, draws only the background with no fill.
        val progressLen = if (sectionSizes.get(this.currentSection) <= 0)
            0f
        else
            (this.sectionProgress.toFloat() / sectionSizes.get(this.currentSection).toFloat() * size)

        var endX = startX + size
        // Background first so the proportional fill is painted on top of it.
        canvas.drawRect(startX, startY, endX, endY, drawBackgroundPaint)
        canvas.drawRect(startX, startY, startX + progressLen, endY, drawPaint)
        startX = endX + sectionPadding

        for (i in maxOf(this.currentSection, 0) + 1 until sectionSizes.size()) {
            endX = startX + inactiveSectionWidth
            canvas.drawRect(startX, startY, endX, endY, drawOutlinePaint)
            startX = endX + sectionPadding
        }
    }

    fun setProgress(section: Int, progress: Int) {
        // An out-of-range section or a step above the section's size returns early, leaving all
        // state and the drawing unchanged.
        if (section >= sectionSizes.size()) {
            return
        }

        if (progress > sectionSizes.get(section)) {
            return
        }

        // The overall count is rebuilt from scratch: sizes [3, 2, 4] and setProgress(2, 1) give 3
        // + 2 + 1 = 6.
        this.overallCurrent = 0

        for (i in 0 until section) {
            this.overallCurrent += sectionSizes.get(i)
        }

        this.overallCurrent += progress
        this.currentSection = section
        this.sectionProgress = progress

        invalidate()
    }

    fun setSectionSizes(sections: List<Int>?) {
        // Only the sizes and the total are reset; the section cursor and step counts keep their
        // old values.
        sectionSizes.clear()
        overallTotal = 0

        if (sections != null) {
            val size = sections.size

            for (i in 0 until size) {
                // append suits keys added in rising order, as they are here.
                sectionSizes.append(i, sections[i])
                overallTotal += sections[i]
            }
        }

        invalidate()
    }
}
