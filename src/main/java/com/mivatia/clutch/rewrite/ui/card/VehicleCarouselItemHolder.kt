/*
 * Binds one CarouselItem into a carousel card: the card's image and title come from the item, and
 * tapping the card passes the item to the navigation controller's card-link handling.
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
import com.mivatia.shared.util.extensions.loadRemoteImage
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.UI
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VehicleCarouselItemHolder(
    parent: ViewGroup,
    val navController: NavController
) : BaseViewHolder<CarouselItem>(
    parent,
    R.layout.card_extra_content_vehicle_carousel_item
) {
    override fun bind(data: CarouselItem) {
        itemView.onClick {
            // The link is handled in a coroutine started on the UI context, not directly inside
            // the click listener.
            GlobalScope.launch(UI) {
                navController.handleCardLink(context, data)
            }
        }

        // The picture is loaded from the item's remote imageUrl, not from a bundled resource.
        itemView.findViewById<ImageView>(R.id.carouselVehicleItem_image).apply {
            loadRemoteImage(data.imageUrl)
        }

        itemView.findViewById<TextView>(R.id.carouselVehicleItem_title).apply {
            text = data.text
        }
    }
}
