package com.mivatia.clutch.rewrite.ui.card

import android.content.Context
import androidx.navigation.NavController
import com.mivatia.clutch.rewrite.data.models.Card
import com.mivatia.clutch.rewrite.data.models.CarouselItem
import com.mivatia.shared.ui.base.genericAdapter

/**
 * A carousel card whose items are shown by VehicleCarouselItemHolder; all other carousel behaviour
 * comes from CarouselCardHolder.
 */
class VehicleCarouselCardHolder<T : Card>(context: Context, navController: NavController) : CarouselCardHolder<T>(context, navController) {

    /**
     * Each item holder is built from the lambda's argument and this holder's navController, so
     * item taps can navigate.
     */
    override val carouselItemAdapter by genericAdapter<VehicleCarouselItemHolder, CarouselItem> {
        VehicleCarouselItemHolder(it, navController)
    }
}
