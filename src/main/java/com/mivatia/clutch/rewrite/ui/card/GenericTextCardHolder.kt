/*
 * Base text card that copies label, title, detail text and call-to-action text from the card into
 * the card view. The Deemphasized, Error and PrimaryAction variants reuse this bind.
 */
package com.mivatia.clutch.rewrite.ui.card

import android.content.Context
import androidx.navigation.NavController
import com.mivatia.clutch.rewrite.data.models.Card
import com.mivatia.clutch.rewrite.ui.main.handleCardLink

open class GenericTextCardHolder<T : Card>(
    context: Context,
    navController: NavController,
    padding: Int = 16
) : ClutchCardViewHolder<T>(context, navController, padding) {

    override fun bind(data: T) {
        cardView.apply {
            label = data.label
            title = data.title
            text = data.textDetail
            // There is no call-to-action text when linkType is null.
            callToActionText = data.takeIf { it.linkType != null }?.callToAction
            callToAction = {
                navController.handleCardLink(this@GenericTextCardHolder.context, data)
            }
        }
    }
}
