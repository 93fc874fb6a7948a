/*
 * Draws a centred horizontal row of page-indicator dots, one ImageView per page, and switches each
 * dot between the inactive and active drawables. initViewDotsCount builds the row and must run
 * before onPageSelected, which resets every dot in dotsList to inactive and then marks the
 * selected one.
 */
package com.mivatia.clutch.rewrite.ui.customview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.mivatia.clutch.R
import com.mivatia.shared.util.extensions.toPx

class VehicleCarouselView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): LinearLayout(context,attrs,defStyleAttr){

    /**
     * Holds the dot views in page order so onPageSelected can reach a dot by its page position.
     */
    private val dotsList: MutableList<ImageView> by lazy { mutableListOf() }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    fun initViewDotsCount(dotCount: Int) {
        removeAllViews()
        for (i in 0 until dotCount) {
            dotsList.add(i, ImageView(context))
            dotsList[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.viewpager_inactive_dot))
            val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            params.setMargins(context.toPx(8), 0, 8, 0)
            addView(dotsList[i], params)
        }
        // The first dot starts active, matching page 0 before any page change is reported.
        dotsList[0].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.viewpager_active_dot))
    }

    fun onPageSelected(activePosition: Int) {
        if (dotsList.isNotEmpty()) {
            dotsList.forEach {
                it.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.viewpager_inactive_dot))
            }
            // activePosition must be a valid index: with 3 dots only 0 to 2 work, and any other
            // value throws.
            dotsList[activePosition].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.viewpager_active_dot))
        }
    }

}
