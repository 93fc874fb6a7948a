/*
 * Error card with its own layout: an icon and detail text tinted with the theme's inverse primary
 * text color, plus an optional call to action. It extends ErrorGenericTextCardHolder, so makeError
 * runs before this constructor inflates the custom layout. This bind replaces the parent's bind
 * without calling it, so label and title are never set here.
 */
package com.mivatia.clutch.rewrite.ui.card

import android.content.Context
import android.content.res.ColorStateList
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.NavController
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.Card
import com.mivatia.clutch.rewrite.ui.main.handleCardLink
import com.mivatia.shared.util.extensions.orNull
import com.mivatia.shared.util.extensions.setMargin
import com.mivatia.shared.util.extensions.toPx
import com.mivatia.shared.util.textColorPrimaryInverse

class GenericErrorCardHolder<T : Card>(
    context: Context,
    navController: NavController
) : ErrorGenericTextCardHolder<T>(context, navController, padding = 0) {

    init {
        cardView.inflateCustomView(R.layout.generic_error_card_view)

        // The value 16 is converted through toPx and applied only to the left and right, with zero
        // top and bottom margin.
        val horizontalMargin = cardView.context.toPx(16)
        cardView.setMargin(horizontalMargin, 0, horizontalMargin, 0)
    }

    override fun bind(data: T) {
        val iconAndTextColor = ColorStateList.valueOf(context.textColorPrimaryInverse)

        cardView.findViewById<ImageView>(R.id.genericErrorCard_icon).apply {
            setColorFilter(context.textColorPrimaryInverse)
        }
        cardView.findViewById<TextView>(R.id.genericErrorCard_textDetail).apply {
            text = data.textDetail
            setTextColor(iconAndTextColor)
        }

        // This is null when linkType is null, and otherwise callToAction passed through orNull.
        // The divider shows only when the result is non-null.
        val cardViewCallToAction = data.takeIf { it.linkType != null }?.callToAction?.orNull()
        cardView.apply {
            callToActionText = cardViewCallToAction
            callToAction = {
                navController.handleCardLink(this@GenericErrorCardHolder.context, data)
            }
            cardDividerIsVisible = cardViewCallToAction != null
        }
    }
}
