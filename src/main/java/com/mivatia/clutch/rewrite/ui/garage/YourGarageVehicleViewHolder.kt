/*
 * Shows one garage vehicle as a card with an image, a product name, a mileage summary, a cycle end
 * date and a metering progress bar. A call to action on the card opens the vehicle details
 * destination. The init block inflates the row layout into the card once, and bind then looks up
 * those views and fills them each time data arrives. Fields with no data are hidden rather than
 * left blank.
 */
package com.mivatia.clutch.rewrite.ui.garage

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.navigation.NavController
import com.mivatia.clutch.MainNavGraphDirections
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.YourGarageVehicle
import com.mivatia.clutch.rewrite.ui.BaseCardViewHolder
import com.mivatia.clutch.util.extension.setTimeZoneToRooftop
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.shared.util.extensions.formatDateMedium
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.loadRemoteImage
import com.mivatia.shared.util.extensions.setTextOrGone

/**
 * navController is held for the holder's lifetime and is used only inside the call-to-action
 * lambda.
 */
class YourGarageVehicleViewHolder(parent: ViewGroup, val navController: NavController) : BaseCardViewHolder<YourGarageVehicle>(parent.context) {
    init {
        makeSubFloor()
        cardView.inflateCustomView(R.layout.your_garage_vehicle_row)
    }

    override fun bind(data: YourGarageVehicle) {
        cardView.findViewById<ImageView>(R.id.yourGarageVehicle_vehicleImage).loadRemoteImage(data.vehicle.imageUrl)
        // The product name comes from its displayNameRes; with no product, null is passed and the
        // view is hidden.
        cardView.findViewById<TextView>(R.id.yourGarageVehicle_productName).setTextOrGone(data.product?.let { context.strings[it.displayNameRes] })
        cardView.findViewById<TextView>(R.id.yourGarageVehicle_mileage).setTextOrGone(data.metering?.meteringSummary)
        // cycleEndMs goes through setTimeZoneToRooftop before date formatting; with no metering,
        // null enters that chain.
        cardView.findViewById<TextView>(R.id.yourGarageVehicle_endDate).setTextOrGone(data.metering?.cycleEndMs.setTimeZoneToRooftop().formatDateMedium())

        // When metering is present, the bar is scaled to the distance cap. For example, a cap of
        // 1000 with 250 driven shows a quarter-full bar.
        data.metering?.let { metering ->
            cardView.findViewById<ProgressBar>(R.id.yourGarageVehicle_meteringBar).apply {
                // max is set before progress because ProgressBar clamps progress to the current
                // max.
                max = metering.distanceUnitCap
                progress = metering.distanceUnitsDriven
                // The bar is made visible again here because an earlier bind without metering may
                // have hidden it.
                visibility = View.VISIBLE
            }
        } ?: cardView.findViewById<ProgressBar>(R.id.yourGarageVehicle_meteringBar).gone()

        cardView.callToActionText = (context.formattedStrings[R.string.view_your](data.vehicle.displayLabel))
        // The lambda captures this bind's data, so rebinding replaces the target with the new
        // vehicle.
        cardView.callToAction = {
            navController.navigateSafely(
                MainNavGraphDirections.actionGlobalGarageVehicleDetailsFragment(data)
            )
        }
    }
}
