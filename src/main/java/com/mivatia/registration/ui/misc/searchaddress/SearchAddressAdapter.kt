/*
 * Feeds an address-search list that mixes saved rooftop addresses matching the typed text with
 * Google Places autocomplete predictions. The Filter's performFiltering runs on a background
 * thread and waits on the Places prediction task, puts matching rooftops first and predictions
 * after them, and publishResults then replaces searchAddressList and redraws. Each row's view type
 * depends on whether its SearchAddress carries a rooftopAddress. Rooftop rows hand their
 * BookingAddress to onSavedRooftopClicked. Prediction rows fetch place details by placeId while
 * searchAddressProgressbar is shown, then open the detail modal. rooftopAddresses must be set
 * before filtering for any rooftop to appear.
 */
package com.mivatia.registration.ui.misc.searchaddress

import android.content.Context
import android.graphics.Typeface
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ProgressBar
import android.widget.TextView

import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView

import com.mivatia.registration.R
import com.mivatia.registration.data.model.BookingAddress
import com.mivatia.registration.data.model.SearchAddress
import com.mivatia.registration.util.extensions.launchDetailSearchAddressModal
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.visible
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient

import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * The two IfIsForConfirmAccountScreen values and country are read only when building
 * DetailSearchAddressModalArgs for a clicked prediction.
 */
class SearchAddressAdapter(
    val context: Context,
    val navController: NavController,
    val onSavedRooftopClicked: (BookingAddress) -> Unit,
    val searchAddressProgressbar: ProgressBar,
    val registrationIdIfIsForConfirmAccountScreen: String?,
    val driverTypeIfIsForConfirmAccountScreen: String?,
    val country: String,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    val logTag = SearchAddressAdapter::class.java.name

    companion object {
        /**
         * These view types come from getItemViewType, and onCreateViewHolder turns each one into
         * its matching holder.
         */
        const val SEARCH_ADDRESS_ROW = 0
        const val SAVED_ROOFTOP_SEARCH_ADDRESS = 1
    }

    /**
     * Holds the rows currently shown, and publishResults replaces the whole list. It starts empty,
     * so nothing shows before the first filter, and a null value counts as zero rows.
     */
    var searchAddressList: List<SearchAddress>? = arrayListOf()

    /**
     * The filter searches this list on every pass, and null means no rooftops are added.
     */
    var rooftopAddresses: List<SearchAddress>? = null

    // Google Places API
    private var placesClient: PlacesClient? = null

    /**
     * Places is initialized with the key from resources before the client is created, each time an
     * adapter is built.
     */
    init {
        // Initialize the SDK
        Places.initialize(context, context.getString(R.string.map_key))

        // Create a new PlacesClient instance
        placesClient = Places.createClient(context)
    }

    /**
     * Waits up to 60 seconds on the calling thread, so it must run off the main thread, as
     * performFiltering does. A fresh session token is made per call. The result is empty when the
     * client is null or when the task fails, times out or returns no response.
     */
    private fun getPredictions(constraint: CharSequence): List<SearchAddress> {

        val searchAddressList = arrayListOf<SearchAddress>()

        // Create a new token for the autocomplete session
        val token = AutocompleteSessionToken.newInstance()

        // Create a request to get the google predictions
        val request = FindAutocompletePredictionsRequest.builder()
            .setSessionToken(token)
            .setQuery(constraint.toString())
            .build()

        // Without a client no request can be sent, so the empty list is returned at once.
        val task = placesClient?.findAutocompletePredictions(request) ?: return searchAddressList

        // Await failures are only logged. Whether any predictions are read is decided afterwards
        // by task.isSuccessful, which is false after a timeout because the task has not finished
        // yet.
        try {
            Tasks.await(task, 60, TimeUnit.SECONDS)
        } catch (e: ExecutionException) {
            val errorMessage = e.message ?: context.getString(R.string.error_unknown)
            Log.e(logTag, errorMessage)
        } catch (e: InterruptedException) {
            val errorMessage = e.message ?: context.getString(R.string.error_unknown)
            Log.e(logTag, errorMessage)
        } catch (e: TimeoutException) {
            val errorMessage = e.message ?: context.getString(R.string.error_unknown)
            Log.e(logTag, errorMessage)
        }

        if (task.isSuccessful) {
            val findAutocompletePredictionsResponse = task.result

            if (findAutocompletePredictionsResponse != null) {
                for (prediction in findAutocompletePredictionsResponse.autocompletePredictions) {
                    // The full text is converted to a plain String, so the span's styling is
                    // dropped and only placeId and text are kept.
                    searchAddressList.add(SearchAddress(prediction?.placeId,
                                                        prediction.getFullText(StyleSpan(Typeface.NORMAL)).toString()))
                }
            }
        }

        return searchAddressList
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * A rooftop matches when its lowercased name or address contains the trimmed,
             * lowercased query. For example, "Main " becomes "main" and matches a rooftop named
             * "Main Depot". An empty query matches every rooftop with a non-empty name or address,
             * because contains("") is true. Predictions still get the untrimmed constraint.
             */
            override fun performFiltering(constraint: CharSequence): Filter.FilterResults {

                val filterResults = Filter.FilterResults()

                /* ----------------
                * Get autocomplete predictions from google places api
                * ---------------*/
                val searchAddressesFromGoogleAutocomplete = getPredictions(constraint)

                /* ------------------------------
                * Include the rooftops
                * -------------------------------*/
                val searchAddressList = arrayListOf<SearchAddress>()

                // Filter the rooftop addresses
                val query = constraint.toString().trim().lowercase(Locale.getDefault())

                // The matching keeps the order of rooftopAddresses, and a rooftop is added once
                // even when both its name and address match.
                rooftopAddresses?.forEach { rooftopAddress ->
                    val rooftopAddressStr = rooftopAddress.rooftopAddress?.address?.lowercase(Locale.getDefault())
                    val rooftopName = rooftopAddress.rooftopAddress?.name?.lowercase(Locale.getDefault())

                    if ((rooftopAddressStr.isNotNullOrEmpty() && rooftopAddressStr?.contains(query) == true) || (
                            rooftopName
                        .isNotNullOrEmpty() && rooftopName?.contains(query) == true)
                    ) {

                        // Include the search address in the search address list
                        searchAddressList.add(rooftopAddress)
                    }
                }

                /* ------------------------------
                * Include the google autocomplete
                * -------------------------------*/
                searchAddressList.addAll(searchAddressesFromGoogleAutocomplete)

                // The adapter's list is replaced in publishResults, on the main thread, from
                // filterResults.values.

                filterResults.values = searchAddressList
                // Rooftops come before predictions. For example, 2 matching rooftops and 5
                // predictions give a count of 7, with rooftops at positions 0 and 1.
                filterResults.count = searchAddressList.size

                return filterResults
            }

            /**
             * Runs on the main thread. If values is not a list, the safe cast gives null, which
             * getItemCount shows as no rows.
             */
            override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
                @Suppress("UNCHECKED_CAST")
                this@SearchAddressAdapter.searchAddressList = results.values as? List<SearchAddress>
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        val searchAddressList = searchAddressList
        return if (searchAddressList != null) {
            searchAddressList.size
        } else {
            0
        }
    }

    override fun getItemViewType(position: Int): Int {
        val searchAddressList = this.searchAddressList
        // A row counts as a rooftop whenever rooftopAddress is set, even if it also has a placeId.
        return if (searchAddressList?.get(position)?.rooftopAddress != null) {
            SAVED_ROOFTOP_SEARCH_ADDRESS
        } else {
            SEARCH_ADDRESS_ROW
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatching on holder.itemViewType keeps each cast consistent with the holder that
        // onCreateViewHolder built for that type.
        when (holder.itemViewType) {
            SEARCH_ADDRESS_ROW -> {
                (holder as SearchAddressHolder).bind(searchAddressList?.get(position))
            }
            SAVED_ROOFTOP_SEARCH_ADDRESS -> {
                (holder as SavedRooftopSearchAddressHolder).bind(searchAddressList?.get(position))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            SEARCH_ADDRESS_ROW -> {
                val view = inflater.inflate(R.layout.search_address_row, parent, false)
                SearchAddressHolder(view)
            }

            SAVED_ROOFTOP_SEARCH_ADDRESS -> {
                val view = inflater.inflate(R.layout.saved_rooftop_search_address_row, parent, false)
                SavedRooftopSearchAddressHolder(view)
            }

            else -> {
                // Only the two view types above are valid, and any other value throws.
                throw Exception("Unexpected error inflating ViewHolder")
            }
        }
    }

    /**
     * Shows one prediction row, and a click fetches that place's details and opens the detail
     * modal.
     */
    inner class SearchAddressHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var searchAddress: SearchAddress? = null

        /**
         * Only a non-null address is stored, shown and given the click listener.
         */
        fun bind(searchAddress: SearchAddress?) {

            if (searchAddress != null) {
                this.searchAddress = searchAddress

                itemView.findViewById<TextView>(R.id.searchAddressRow_address).text = searchAddress.address

                itemView.setOnClickListener(this)
            }
        }

        override fun onClick(view: View) {

            // Rows without a placeId do nothing when clicked.
            if (searchAddress?.placeId != null) {

                // Define a Place ID.
                val placeId = searchAddress?.placeId!!

                // Specify the fields to return.
                val placeFields =
                    listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS)

                // Show the progress bar
                searchAddressProgressbar.visible()

                // Construct a request object, passing the place ID and fields array.
                val request = FetchPlaceRequest.builder(placeId, placeFields).build()

                // fetchPlace completes asynchronously, and its listeners run on the main thread.
                // The progress bar is hidden in both the success and the failure listener, so it
                // does not stay visible whichever way the task ends.
                placesClient?.fetchPlace(request)?.addOnSuccessListener { response: FetchPlaceResponse ->

                    // Hide the progress bar
                    searchAddressProgressbar.gone()

                    val place = response.place

                    // The modal gets the Place with the five requested fields, along with the
                    // screen arguments passed to this adapter.
                    context.launchDetailSearchAddressModal(
                        detailSearchAddressModalArgs = DetailSearchAddressModalArgs(place = place,
                                                            registrationIdIfIsForConfirmAccountScreen = registrationIdIfIsForConfirmAccountScreen,
                                                            driverTypeIfIsForConfirmAccountScreen = driverTypeIfIsForConfirmAccountScreen,
                                                            country = country))

                }?.addOnFailureListener { exception ->
                    searchAddressProgressbar.gone()

                    // Only ApiException failures are logged; other failures just hide the progress
                    // bar.
                    if (exception is ApiException) {
                        val errorMessage = exception.message ?: context.getString(R.string.error_unknown)
                        Log.e(logTag, errorMessage)
                    }
                }
            }
        }
    }

    /**
     * Shows a saved rooftop's name and address, and passes the stored BookingAddress to
     * onSavedRooftopClicked on click.
     */
    inner class SavedRooftopSearchAddressHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private var rooftopAddress: BookingAddress? = null

        /**
         * Only rows with a rooftopAddress are stored and given the click listener.
         */
        fun bind(address: SearchAddress?) {

            if (address != null && address.rooftopAddress != null) {
                this.rooftopAddress = address.rooftopAddress
                itemView.findViewById<TextView>(R.id.savedRooftopSearchAddress_name).setTextOrGone(rooftopAddress?.name)
                itemView.findViewById<TextView>(R.id.savedRooftopSearchAddress_address).setTextOrGone(rooftopAddress?.address)

                itemView.setOnClickListener(this)
            }
        }

        override fun onClick(v: View) {
            if (rooftopAddress != null) {
                onSavedRooftopClicked(rooftopAddress!!)
            }
        }
    }
}
