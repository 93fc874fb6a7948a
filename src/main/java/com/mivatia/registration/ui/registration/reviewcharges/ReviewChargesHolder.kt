/*
 * Shows one LineItems entry as a list row built from the review_charges_row layout, which is
 * passed up to BaseViewHolder. The row is styled once at construction and then refilled from the
 * data on each bind.
 */
package com.mivatia.registration.ui.registration.reviewcharges

import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mivatia.registration.R
import com.mivatia.registration.data.model.LineItems
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.visible

class ReviewChargesHolder(parent: ViewGroup) : BaseViewHolder<LineItems>(parent, R.layout.review_charges_row) {

    init {
        // Strike-through is set once here rather than in bind because the flag stays on the view
        // when it is reused, and the OR keeps any paint flags already set.
        itemView.findViewById<TextView>(R.id.reviewChargesRow_oldPrice).let {
            it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
    }

    override fun bind(data: LineItems) {
        itemView.findViewById<TextView>(R.id.reviewChargesRow_title).text = data.title
        itemView.findViewById<TextView>(R.id.reviewChargesRow_price).text = data.price
        itemView.findViewById<TextView>(R.id.reviewChargesRow_description).setTextOrGone(data.details)
        itemView.findViewById<TextView>(R.id.reviewChargesRow_oldPrice).setTextOrGone(data.oldPrice)
        itemView.findViewById<View>(R.id.reviewChargesRow_priceDivider).visible(data.hasBarAbovePrice)
    }
}
