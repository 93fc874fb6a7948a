/*
 * Fills the register-rental card with title, text and a remote icon that falls back to a marketing
 * drawable on error, and wires its call-to-action to handleCardLink for the bound card.
 */
package com.mivatia.clutch.rewrite.ui.card

import android.content.Context
import android.widget.ImageView
import androidx.navigation.NavController
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.Card
import com.mivatia.clutch.rewrite.ui.main.handleCardLink
import com.mivatia.shared.util.extensions.loadRemoteImage
import com.mivatia.shared.util.extensions.orNull
import com.mivatia.shared.util.extensions.setMargin

class RegisterRentalCardHolder<T : Card>(context: Context, navController: NavController) : ClutchCardViewHolder<T>(context, navController, 0) {

    init {
        cardView.run {
            inflateCustomView(R.layout.register_rental_clutch_card_view)
            strokeWidth = 0
            setMargin(0, 0, 0, 0)
            setPadding(0, 0, 0, 0)
        }
    }

    override fun bind(data: T) {
        cardView.title = data.title
        cardView.text = data.textDetail
        cardView.findViewById<ImageView>(R.id.registerRentalClutchCard_icon).loadRemoteImage(data.imageUrl, errorRes = R.drawable.ic_empty_marketing)

        // The call-to-action text is taken only when the card has a link type; otherwise null is
        // passed to orNull.
        val cta = (if(data.linkType != null) data.callToAction else null).orNull()
        cardView.callToActionText = cta
        // The tap handler is set even when no text is shown.
        cardView.callToAction = {
            navController.handleCardLink(context, data)
        }
        // The divider shows only when call-to-action text exists, so the two appear together.
        cardView.cardDividerIsVisible = cta != null
    }
}
