/*
 * Lists the user's garage vehicles in a vertical RecyclerView and keeps that list in step with
 * viewModel.yourGarage. Each emission updates both the heading text and the adapter's items, and
 * onRefresh asks the same source to reload.
 */
package com.mivatia.clutch.rewrite.ui.garage

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.YourGarageVehicle
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.shared.ui.base.genericAdapter

class GarageFragment : BaseMainFragment(R.layout.fragment_garage), BaseMainFragment.RefreshableFragment {

    override val logTag: String = "TabGarage"

    /**
     * The adapter is created on first use, and each view holder receives navController.
     */
    private val garageVehicleAdapter by genericAdapter<YourGarageVehicleViewHolder, YourGarageVehicle> { YourGarageVehicleViewHolder(it, navController) }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.garage_yourGarageList).apply {
            layoutManager = LinearLayoutManager(this@GarageFragment.context)
            adapter = garageVehicleAdapter
        }

        // Null and empty lists are handled the same way. The title switches to the empty-garage
        // text, and the adapter gets an empty list, so null becomes an empty list through orEmpty.
        viewModel.yourGarage.watch {
            requireView().findViewById<TextView>(R.id.garage_title).setText(
                if (it.isNullOrEmpty()) {
                    R.string.your_garage_is_empty
                } else {
                    R.string.your_garage
                }
            )
            garageVehicleAdapter.setItems(it.orEmpty().toList())
        }
    }

    /**
     * Suspends until refreshData on the garage source returns.
     */
    override suspend fun onRefresh() {
        viewModel.yourGarage.refreshData()
    }
}
