/*
 * Lists the rooftops held by the activity-scoped PostalCodeEntryViewModel as a divided vertical
 * list of two-line rows. Tapping a row stores that rooftop on the shared view model, logs a
 * tracking event with its id, and navigates with the action that pops back through the landing
 * welcome screen. The list is filled once, when the view is created, so it shows the rooftops
 * present at that moment.
 */
package com.mivatia.clutch.rewrite.ui.landing.postalcodeentry

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.Rooftop
import com.mivatia.clutch.rewrite.ui.landing.BaseLandingFragment
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.extensions.addDividers
import com.mivatia.shared.util.extensions.onClick
import kotlinx.android.synthetic.main.fragment_choose_your_store.*
import kotlinx.android.synthetic.main.selectable_item_two_line_row.view.*

class ChooseYourStoreFragment : BaseLandingFragment(R.layout.fragment_choose_your_store) {
    override val logTag = "SelectRooftop"
    // Scoped to the activity, so this is the same instance other fragments in that activity get.
    private val postalCodeEntryViewModel by activityViewModels<PostalCodeEntryViewModel>()

    private val zipCodeAreasAdapter by genericAdapter<ZipCodeAreasHolder, Rooftop> { parent ->
        ZipCodeAreasHolder(parent)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState:
        Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        chooseYourStore_rooftops.run {
            layoutManager =
                LinearLayoutManager(this@ChooseYourStoreFragment.context)

            chooseYourStore_rooftops.addDividers()
            adapter = zipCodeAreasAdapter
        }
        // toList() hands the adapter a copy, so later changes to the view model's collection don't
        // alter the shown rows.
        zipCodeAreasAdapter.setItems(postalCodeEntryViewModel.rooftops.toList())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Inner so bound rows can reach the fragment's view model and navController.
    inner class ZipCodeAreasHolder(parent: ViewGroup) : BaseViewHolder<Rooftop>(
        parent,
        R.layout.selectable_item_two_line_row
    ) {
        override fun bind(data: Rooftop) {
            // City name goes on the first line, the rooftop's own name on the second.
            itemView.selectableItemTwoLineRow_line1.text = data.cityName
            itemView.selectableItemTwoLineRow_line2.text = data.name
            itemView.onClick {
                // The choice is stored before navigating, so it is already set when this screen is
                // popped.
                postalCodeEntryViewModel.updateRooftop(data)
                Logger.track("RooftopSelected", "RooftopId" to data.id)
                navController.navigateSafely(
                    ChooseYourStoreFragmentDirections
                        .actionChooseYourStoreFragmentPopIncludingLandingWelcomeFragment()
                )
            }
        }
    }
}
