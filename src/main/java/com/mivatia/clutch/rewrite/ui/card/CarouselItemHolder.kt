/*
 * Binds one carousel item's image and title. A tap runs handleCardLink on the UI dispatcher with
 * the item and its image view, and that image is used for the shared-element transition.
 */
package com.mivatia.clutch.rewrite.ui.card

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.NavController
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.CarouselItem
import com.mivatia.clutch.rewrite.ui.main.handleCardLink
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.util.UI
import com.mivatia.shared.util.extensions.loadRemoteImage
import com.mivatia.shared.util.extensions.onClick
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CarouselItemHolder(parent: ViewGroup, val navController: NavController) : BaseViewHolder<CarouselItem>(parent, R.layout.card_extra_content_carousel_item) {
    override fun bind(data: CarouselItem) {
        itemView.apply {
            onClick {
                // The listener is set again on each bind, so it captures the item bound most
                // recently.
                GlobalScope.launch(UI) { navController.handleCardLink(this@CarouselItemHolder.context, data, findViewById<ImageView>(R.id.carouselCardItem_image)) }
            }

            findViewById<ImageView>(R.id.carouselCardItem_image).apply {
                // The tap hands this image on as a shared element, which needs a name of its own on the screen.
                transitionName = "carouselCardItem_image:${data.linkType}:${data.linkId}:${data.text}"
                loadRemoteImage(data.imageUrl)
            }

            findViewById<TextView>(R.id.carouselCardItem_title).apply { text = data.text }
        }
    }
}
