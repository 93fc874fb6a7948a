/*
 * Shows a horizontal scrolling row of carousel items below the generic text card content. The
 * constructor passes padding 0, removes the stroke and inflates the carousel layout once. Each
 * bind then attaches the item adapter and replaces its items.
 */
package com.mivatia.clutch.rewrite.ui.card

import android.content.Context
import androidx.navigation.NavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.Card
import com.mivatia.clutch.rewrite.data.models.CarouselItem
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.ui.base.GenericAdapter
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.extensions.excludeFromNavGestures

open class CarouselCardHolder<T : Card>(context: Context, navController: NavController) : GenericTextCardHolder<T>(context, navController, 0) {
    /**
     * Builds a CarouselItemHolder for each item, and because it is open, subclasses can supply
     * another adapter.
     */
    open val carouselItemAdapter: GenericAdapter<out BaseViewHolder<CarouselItem>, CarouselItem> by genericAdapter { CarouselItemHolder(it, navController) }

    init {
        cardView.apply {
            strokeWidth = 0
            inflateCustomView(R.layout.card_extra_content_carousel)

            findViewById<RecyclerView>(R.id.carouselCard_items).apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                setHasFixedSize(true)
                excludeFromNavGestures()
            }
        }
    }

    override fun bind(data: T) {
        super.bind(data)

        cardView.cardDividerIsVisible = data.callToAction != null

        cardView.findViewById<RecyclerView>(R.id.carouselCard_items).apply {
            adapter = carouselItemAdapter

            // A null carouselItems clears the row instead of leaving the previous card's items.
            carouselItemAdapter.setItems(data.carouselItems?.toList() ?: emptyList())
        }
    }
}
