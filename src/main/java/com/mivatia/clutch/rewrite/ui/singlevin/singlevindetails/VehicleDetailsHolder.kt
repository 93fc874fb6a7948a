/*
 * A row holder that shows one string in the vehicle_details_row text view, replacing the previous
 * text whenever the holder is rebound.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.singlevindetails

import android.view.ViewGroup
import android.widget.TextView
import com.mivatia.clutch.R
import com.mivatia.shared.ui.base.BaseViewHolder

class VehicleDetailsHolder(parent: ViewGroup) : BaseViewHolder<String>(parent,R.layout.vehicle_details_row) {

    override fun bind(data: String) {
        itemView.findViewById<TextView>(R.id.vehicleDetails_textView)
            .apply { text = data }
    }
}
