package com.mivatia.common.domain

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mivatia.common.R
import com.mivatia.common.utilities.ClickNullBool
import com.mivatia.common.utilities.find
import com.mivatia.common.utilities.setClickHandler
import com.mivatia.common.utilities.tag
import com.mivatia.common.utilities.textOrGone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RadioStationAdapter(private val inflater: LayoutInflater, var stations: MutableList<String>?)
	: RecyclerView.Adapter<RadioStationAdapter.RadioStationHolder>() {

	internal val clickNull : ClickNullBool = ClickNullBool()

	// Adds the station unless it is already listed
	fun addStation(station: String) {
		// A null list is created on first add, and duplicate names are ignored.
		if (stations == null) stations = mutableListOf()
		if (stations?.contains(station) == true) return
		stations?.add(station)
		// Size is read right after the add, so the new last index is notified:
		// three stations gives 2.
		val position = stations?.size ?: 1
		GlobalScope.launch(Dispatchers.Main) {
			// Update the view with this new item
			notifyItemInserted(position - 1)
		}
	}

	fun updateStations(stations: MutableList<String>?) {
		this.stations = stations
	}

	// Inflate the item row view and return the holder
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioStationHolder {
		val view = inflater.inflate(R.layout.list_item_radio_station, parent, false)
		return RadioStationHolder(view)
	}

	// Bind the station name and ordinal position to the view
	override fun onBindViewHolder(holder: RadioStationHolder, position: Int) {
		holder.stationView.find(R.id.radio_station_name).textOrGone(stations?.getOrNull(position))
		// Bind the position to this deletion icon
		val deleteBtn = holder.stationView.find(R.id.radio_station_delete)
		// The row index is stored as the button's tag and read back on click.
		deleteBtn.tag(position).setClickHandler {
			// Deletion only happens while clickNull.arm is non-null.
			if (clickNull.arm != null) {
				val position = holder.adapterPosition.takeIf { p -> p != RecyclerView.NO_POSITION }
				// Skips the removal when the tagged index is no longer below the list size.
				if (position != null && stations.orEmpty().size > position) {
					GlobalScope.launch(Dispatchers.Main) {
						stations?.removeAt(position)
						notifyItemRemoved(position)
					}
				}
			}
		}
	}

	override fun getItemViewType(position: Int): Int {
		// Every row uses the same layout.
		return 0
	}

	override fun getItemCount(): Int {
		return stations?.size ?: 0
	}

	class RadioStationHolder(var stationView: View) : RecyclerView.ViewHolder(stationView)
}
