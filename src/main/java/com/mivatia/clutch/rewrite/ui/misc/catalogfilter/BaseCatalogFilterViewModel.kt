/*
 * Holds catalog search results and the user's active filters for a filter screen. Subclasses
 * supply getResults; refreshData and each filter edit call it and publish the outcome to
 * searchResults, from which the result list, count, offered filters and applied flag are derived.
 * activeFilters is keyed by filter name for subclasses to read when fetching.
 */
package com.mivatia.clutch.rewrite.ui.misc.catalogfilter

import androidx.lifecycle.MutableLiveData

import com.mivatia.clutch.rewrite.data.models.FilteredResults
import com.mivatia.shared.ui.base.viewmodel.BaseViewModel
import com.mivatia.shared.util.suspendWithMinTime
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.rangeTo

abstract class BaseCatalogFilterViewModel<CatalogResultType> : BaseViewModel() {

    val isLoadingData = MutableLiveData(false)

    private val searchResults =
        MutableLiveData<FilteredResults<CatalogResultType>>()

    val results = searchResults.rangeTo { filteredResults ->
        filteredResults?.results ?: emptyList<CatalogResultType>()
    }

    val resultsCount = results.rangeTo { it?.size ?: 0 }

    // Only filters that actually offer values are shown
    val availableFilters = searchResults.rangeTo { filteredResults ->
        (filteredResults?.filters ?: emptyList()).filter { (select, range) ->
            if (select != null) !select.values.isNullOrEmpty()
            else if (range != null) !range.values.isNullOrEmpty()
            else false
        }
    }

    protected val activeFilters: MutableMap<String, FilteredResults.FiltersRequest> = mutableMapOf()

    /**
     * Each filter edit bumps this; a launched fetch publishes only if no later edit happened. For
     * example, update then remove give generations 1 and 2, so if fetch 1 returns last it is
     * discarded.
     */
    private var filterReloadGeneration = 0

    /**
     * Derived from searchResults, so it changes when a result is published, not at the moment a
     * filter is edited.
     */
    val filtersApplied = searchResults.rangeTo { !activeFilters.isEmpty() }

    protected abstract suspend fun getResults() : FilteredResults<CatalogResultType>?

    suspend fun refreshData() {
        isLoadingData += true
        searchResults += suspendWithMinTime {
            getResults()
        }
        isLoadingData += false
    }

    fun removeFilter(name : String) {
        // Removing an absent name still triggers a reload.
        activeFilters.remove(name)
        val generation = ++filterReloadGeneration
        launch {
            val filteredResults = getResults()
            if (generation == filterReloadGeneration) searchResults += filteredResults
        }
    }

    fun updateFilter(filter : FilteredResults.FiltersRequest) {
        // A request with an existing name replaces the earlier one.
        activeFilters[filter.name] = filter
        val generation = ++filterReloadGeneration
        launch {
            val filteredResults = getResults()
            if (generation == filterReloadGeneration) searchResults += filteredResults
        }
    }

}
