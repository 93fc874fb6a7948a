/*
 * Shows a card that fills the card view edge to edge with a remotely loaded image, a detail text
 * and an optional call to action. The constructor inflates the custom layout and zeroes stroke,
 * margin and padding. As a result, bind only fills the views that layout provides.
 */
package com.mivatia.clutch.rewrite.ui.card

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.NavController
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.Card
import com.mivatia.clutch.rewrite.ui.main.handleCardLink
import com.mivatia.shared.util.extensions.loadRemoteImage
import com.mivatia.shared.util.extensions.setMargin

class CustomerBrandingCardHolder<T : Card>(
    context: Context,
    navController: NavController
) : ClutchCardViewHolder<T>(context, navController, padding = 0) {

    init {
        cardView.inflateCustomView(R.layout.customer_branding_clutch_card_view)
        cardView.setStrokeWidth(0)
        cardView.setMargin(0, 0, 0, 0)
        cardView.setPadding(0, 0, 0, 0)
    }

    override fun bind(data: T) {
        cardView.findViewById<ImageView>(R.id.customerBrandingClutchCard_icon).apply {
            loadRemoteImage(
                data.imageUrl,
                errorRes = R.drawable.ic_empty_marketing
            )
        }

        cardView.findViewById<TextView>(R.id.customerBrandingClutchCard_textDetail).apply {
            text = data.textDetail
        }

        cardView.apply {
            // The text is null whenever linkType is null, while the icon on the next line is set
            // in every case.
            callToActionText = data.takeIf { it.linkType != null }?.callToAction
            callToActionIcon = R.drawable.ic_open_external
            // A tap hands the holder's context and the whole card to handleCardLink on the nav
            // controller.
            callToAction = {
                navController.handleCardLink(this@CustomerBrandingCardHolder.context, data)
            }
        }
    }
}
