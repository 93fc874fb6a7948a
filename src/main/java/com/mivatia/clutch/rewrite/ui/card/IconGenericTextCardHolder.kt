/*
 * Borderless card that inflates an icon layout and fills only its detail and label text views.
 * Unlike the other holders, it sets no call to action.
 */
package com.mivatia.clutch.rewrite.ui.card

import android.content.Context
import android.widget.TextView
import androidx.navigation.NavController
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.Card

open class IconGenericTextCardHolder<T : Card>(
    context: Context,
    navController: NavController
) : ClutchCardViewHolder<T>(context, navController, padding = 0) {

    init {
        cardView.setStrokeWidth(0)

        cardView.inflateCustomView(R.layout.icon_clutch_card_view)
    }

    override fun bind(data: T) {
        // These views are looked up on every bind, so the layout must already be inflated by init.
        cardView.findViewById<TextView>(R.id.iconClutchCard_textDetail).apply {
            text = data.textDetail
        }

        cardView.findViewById<TextView>(R.id.iconClutchCard_label).apply {
            text = data.label
        }
    }
}
