package com.mivatia.clutch.rewrite.ui

import android.content.Context
import com.mivatia.clutch.rewrite.ui.customview.ClutchCardView
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.util.getColorPrimary
import com.mivatia.shared.util.getDeemphasizedColor
import com.mivatia.shared.util.getErrorColor
import com.mivatia.shared.util.getSubfloorColor
import com.mivatia.shared.util.extensions.setMargin
import com.mivatia.shared.util.extensions.toPx

/**
 * The margin is handed to the card view when it is constructed.
 */
abstract class BaseCardViewHolder<T>(context: Context, margin: Int = 16) : BaseViewHolder<T>(ClutchCardView(context, margin)) {

    val cardView: ClutchCardView
        get() = itemView as ClutchCardView

    fun makeDeemphasized() {
        cardView.setCardBackgroundColor(context.getDeemphasizedColor())
        cardView.setTextColors(primaryElseSecondary = true)
    }

    fun makeError() {
        cardView.setCardBackgroundColor(context.getErrorColor())
        cardView.setTextColors(primaryElseSecondary = true)
    }

    fun makePrimaryAction() {
        cardView.setCardBackgroundColor(context.getColorPrimary())
        cardView.setTextColors(primaryElseSecondary = true)
    }

    fun makeSubFloor() {
        // Text colors are left as they are, so a recycled holder keeps colors from an earlier make
        // call.
        cardView.setCardBackgroundColor(context.getSubfloorColor())
    }

    /**
     * Two edges get the full pixel margin and the other two get half. Halving uses integer
     * division, so 33 px gives 16.
     */
    fun setMargin(dip: Int = 16) {
        val margin= context.toPx(dip)
        val halfMargin = margin / 2
        cardView.setMargin(margin, halfMargin, margin, halfMargin)
    }
}
