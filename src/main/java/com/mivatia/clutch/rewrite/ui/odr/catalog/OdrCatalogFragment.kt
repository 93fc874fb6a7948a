/*
 * Shows catalog results in two lists, split by whether a vehicle is available, backed by an
 * activity-scoped view model that modals opened from this screen can also reach. On view creation
 * it pushes the schedule data from the navigation arguments into the view model, clears the
 * schedule-booking injection and registers the view model as the filter target, then wires the
 * chips and button to the booking and filter modals. Observers restyle the filter chip, feed the
 * two adapters, toggle the content views and the activity's refresh spinner after a short delay,
 * and ask the activity to refresh when schedule data changes. Both row types share one layout and
 * one bind; the unavailable row dims and disables its card.
 */
package com.mivatia.clutch.rewrite.ui.odr.catalog

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.OdrCatalogResult
import com.mivatia.clutch.rewrite.data.models.RemoteImage
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.clutch.rewrite.ui.misc.catalogfilter.BaseCatalogFilterViewModel
import com.mivatia.clutch.rewrite.ui.misc.injection.MemberAppInjectionViewModel
import com.mivatia.clutch.rewrite.ui.misc.injection.OdrScheduleBookingModalInjection
import com.mivatia.clutch.rewrite.ui.misc.injection.ProductCatalogFilterInjection
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.colorPrimary
import com.mivatia.shared.util.subfloorColor
import com.mivatia.shared.util.transparentColor
import com.mivatia.shared.util.extensions.filterNulls
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.lazyString
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.snackbar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.delay

class OdrCatalogFragment : BaseMainFragment(R.layout.fragment_odr_catalog), BaseMainFragment.RefreshableFragment {

    override val logTag = "ODRCatalog"
    private val args by navArgs<OdrCatalogFragmentArgs>()
    /**
     * Scoped to the activity, so the filter modal reaches this same instance through the injection
     * set up in onViewCreated.
     */
    private val odrViewModel by activityViewModels<OdrCatalogResultViewModel>()

    /**
     * Called for the activity's refresh gesture; reloading is left entirely to the view model.
     */
    override suspend fun onRefresh() {
        odrViewModel.refreshData()
    }

    /**
     * The factory lambda receives the parent ViewGroup and builds one row holder per item.
     */
    private val odrCatalogResultsAvailableAdapter by genericAdapter<OdrCatalogItemAvailable, OdrCatalogResult> {
        OdrCatalogItemAvailable(it)
    }

    private val odrCatalogResultsNotAvailableAdapter by genericAdapter<OdrCatalogItemUnavailable, OdrCatalogResult> {
        OdrCatalogItemUnavailable(it)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Writes the schedule data passed by navigation into the shared view model, which the
        // schedule-data observer below and each row's click check read.
        odrViewModel.odrBookingScheduleData += args.odrBookingScheduleData
        // Resets the schedule-booking injection to EMPTY before any modal is opened from this
        // screen.
        activityViewModels<MemberAppInjectionViewModel>().value.odrScheduleBookingModal = OdrScheduleBookingModalInjection.EMPTY
        // The getter returns this fragment's view model, so the product filter modal reads and
        // writes the same filter state that drives the chip observer.
        activityViewModels<MemberAppInjectionViewModel>().value.productCatalogFilter = (object : ProductCatalogFilterInjection<OdrCatalogResult> {
            override val viewModel: BaseCatalogFilterViewModel<OdrCatalogResult>
                get() = odrViewModel
        })

        view.findViewById<RecyclerView>(R.id.odrCatalog_resultsAvailable).adapter = odrCatalogResultsAvailableAdapter
        view.findViewById<RecyclerView>(R.id.odrCatalog_resultsNotAvailable).adapter = odrCatalogResultsNotAvailableAdapter
        view.findViewById<Button>(R.id.odrCatalog_noMoreAvailableResultsButton).onClick { navController.navigateSafely(OdrCatalogFragmentDirections.actionOdrCatalogFragmentToOdrScheduleBookingModal()) }
        view.findViewById<Chip>(R.id.odrCatalog_chipDates).onClick { navController.navigateSafely(OdrCatalogFragmentDirections.actionOdrCatalogFragmentToOdrScheduleBookingModal()) }
        view.findViewById<Chip>(R.id.odrCatalog_chipFilters).onClick { navController.navigateSafely(OdrCatalogFragmentDirections.actionOdrCatalogFragmentToProductCatalogFilterModal()) }

        // Lazy delegates resolve colours and strings only when the filter observer first runs.
        val primaryColor by lazy { ColorStateList.valueOf(view.context.colorPrimary) }
        val transparentColor by lazy { ColorStateList.valueOf(view.context.transparentColor) }
        val subFloorColor by lazy { ColorStateList.valueOf(view.context.subfloorColor) }
        val filtersAppliedString by lazyString { R.string.filters_applied }
        val filterResultsString by lazyString { R.string.filter_results }

        watch(odrViewModel.filtersApplied) {
            requireView().findViewById<Chip>(R.id.odrCatalog_chipFilters).apply {
                // Compares with true so a null filter state is styled as no filters applied.
                if (it == true) {
                    chipStrokeColor = transparentColor
                    chipBackgroundColor = subFloorColor
                    text = filtersAppliedString
                } else {
                    chipStrokeColor = primaryColor
                    chipBackgroundColor = transparentColor
                    text = filterResultsString
                }
            }
        }

        watch(odrViewModel.results) {
            // A null result list becomes empty, so both adapters are cleared. For example, 3
            // available and 2 unavailable results fill the lists with 3 and 2 rows.
            val availableResults = it.orEmpty().filter { result -> result.hasVehicleAvailability }
            val notAvailableResults = it.orEmpty().filterNot { result -> result.hasVehicleAvailability }

            odrCatalogResultsAvailableAdapter.setItems(availableResults)
            odrCatalogResultsNotAvailableAdapter.setItems(notAvailableResults)

            // Tracked on every emission with no available plans, including a null or empty list.
            if (availableResults.isEmpty()) {
                Logger.track("ODRNoPlansAvailableForDates")
            }
        }

        // Null loading states are dropped; each remaining state is applied after 350 ms in its own
        // coroutine, with the view looked up again at that point.
        watch(odrViewModel.isLoadingData.filterNulls()) {
            launch {
                delay(350)
                requireView().findViewById<ChipGroup>(R.id.odrCatalog_chips).gone(it)
                requireView().findViewById<RecyclerView>(R.id.odrCatalog_resultsAvailable).gone(it)
                requireView().findViewById<LinearLayout>(R.id.odrCatalog_noMoreAvailableResultsLayout).gone(it)
                requireView().findViewById<RecyclerView>(R.id.odrCatalog_resultsNotAvailable).gone(it)
                // The spinner belongs to the main activity, so it is reached through mainActivity
                // and skipped when that is null.
                mainActivity?.findViewById<SwipeRefreshLayout>(R.id.main_swipeToRefresh)?.isRefreshing = it
            }
        }

        // Each emitted schedule value asks the main activity to refresh after 500 ms.
        watch(odrViewModel.odrBookingScheduleData) {
            launch {
                delay(500)
                mainActivity?.refreshData()
            }
        }
    }

    /**
     * Open so the unavailable row reuses this binding and only changes its look.
     */
    open inner class OdrCatalogItemAvailable(parent: ViewGroup) : BaseViewHolder<OdrCatalogResult>(parent, R.layout.fragment_odr_catalog_item) {
        override fun bind(data: OdrCatalogResult) {
            // One listener is shared by the button and the card so both behave alike.
            val onClickListener: () -> Unit = {
                if (odrViewModel.odrBookingScheduleData.value != null) {
                    navController.navigateSafely(OdrCatalogFragmentDirections.actionOdrCatalogFragmentToOdrProductDetailFragment(data.id, args.preRegistrationId))
                } else {
                    itemView.snackbar(R.string.oops_something_went_wrong)
                }
            }

            // Each text view is given its field, or hidden when setTextOrGone gets no text.
            itemView.findViewById<TextView>(R.id.odrCatalogItem_name).setTextOrGone(data.name)
            itemView.findViewById<TextView>(R.id.odrCatalogItem_details).setTextOrGone(data.details)
            itemView.findViewById<TextView>(R.id.odrCatalogItem_feeLeft).setTextOrGone(data.recurringFee)
            itemView.findViewById<TextView>(R.id.odrCatalogItem_feeRight).setTextOrGone(data.oneTimeFee)
            RemoteImage.applyRemoteImage(itemView.findViewById<ImageView>(R.id.odrCatalogItem_image), data.image)

            itemView.findViewById<Button>(R.id.odrCatalogItem_callToAction)
                .onClick { onClickListener() }

            itemView.findViewById<MaterialCardView>(R.id.odrCatalogItem_root)
                .onClick { onClickListener() }
        }
    }

    /**
     * Runs after the parent constructor, so the shared layout is already inflated; bind still
     * fills text and image from the parent.
     */
    inner class OdrCatalogItemUnavailable(parent: ViewGroup) : OdrCatalogItemAvailable(parent) {
        init {
            itemView.findViewById<Button>(R.id.odrCatalogItem_callToAction)
                .gone()

            itemView.findViewById<MaterialCardView>(R.id.odrCatalogItem_root).apply {
                // Dims the whole card to 45% opacity to mark the plan as unavailable.
                alpha = .45f
                setOnClickListener(null)
                isEnabled = false
            }
        }
    }
}
