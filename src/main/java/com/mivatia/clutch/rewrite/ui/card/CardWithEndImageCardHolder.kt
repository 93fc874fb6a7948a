/*
 * A text card holder that, after the inherited text binding, shows the card's imageUrl as the card
 * view's end image.
 */
package com.mivatia.clutch.rewrite.ui.card

import android.content.Context
import androidx.navigation.NavController
import com.mivatia.clutch.rewrite.data.models.Card

open class CardWithEndImageCardHolder<T : Card>(context: Context, navController: NavController) : GenericTextCardHolder<T>(context, navController) {
    override fun bind(data: T) {
        super.bind(data)
        cardView.endImageUrl = data.imageUrl
    }
}
