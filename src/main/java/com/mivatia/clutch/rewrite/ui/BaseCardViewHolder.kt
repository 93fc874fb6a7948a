/*
 * Base view holder whose item view is a ClutchCardView built with the given margin, with helpers
 * that recolor the card or reset its margins.
 */
package com.mivatia.clutch.rewrite.ui

import android.content.Context
import com.mivatia.clutch.rewrite.ui.customview.ClutchCardView
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.util.colorPrimary
import com.mivatia.shared.util.deemphasizedColor
import com.mivatia.shared.util.errorColor
import com.mivatia.shared.util.subfloorColor
import com.mivatia.shared.util.extensions.setMargin
import com.mivatia.shared.util.extensions.toPx

abstract class BaseCardViewHolder<T>(context: Context, margin: Int = 16) : BaseViewHolder<T>(ClutchCardView(context, margin)) {

    val cardView: ClutchCardView
        get() = itemView as ClutchCardView

    fun makeDeemphasized() {
        cardView.setCardBackgroundColor(context.deemphasizedColor)
        cardView.setTextColors(autoInvert = true)
    }

    fun makeError() {
        cardView.setCardBackgroundColor(context.errorColor)
        cardView.setTextColors(autoInvert = true)
    }

    fun makePrimaryAction() {
        cardView.setCardBackgroundColor(context.colorPrimary)
        cardView.setTextColors(autoInvert = true)
    }

    fun makeSubFloor() {
        // Unlike the other styles, only the background changes; text colors stay as they were.
        cardView.setCardBackgroundColor(context.subfloorColor)
    }

    fun setMargin(dip: Int = 16) {
        val margin= context.toPx(dip)
        // Uses integer division, so 33 px gives 16 px; the full value goes to the first and third
        // arguments, and half goes to the second and fourth.
        val halfMargin = margin / 2
        cardView.setMargin(margin, halfMargin, margin, halfMargin)
    }
}
