/*
 * A base holder for card rows whose genericBind resets the recycled card view and then binds the
 * card.
 */
package com.mivatia.clutch.rewrite.ui.card

import android.content.Context
import androidx.navigation.NavController
import com.mivatia.clutch.rewrite.data.models.Card
import com.mivatia.clutch.rewrite.ui.BaseCardViewHolder

abstract class ClutchCardViewHolder<T : Card>(context: Context, val navController: NavController, padding: Int = 16) : BaseCardViewHolder<T>(context, padding) {
    internal fun genericBind(card: Card) {
        cardView.reset()

        // The cast is unchecked, and any exception from bind is printed and swallowed, so the row
        // stays in its reset state.
        runCatching { @Suppress("UNCHECKED_CAST") bind(card as T) }.onFailure { it.printStackTrace() }
    }
}
