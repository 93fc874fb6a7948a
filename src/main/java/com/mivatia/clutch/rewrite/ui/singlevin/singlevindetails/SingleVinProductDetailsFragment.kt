/*
 * Shows one subscription vehicle built from two remote loads keyed by `args.vehicleId`. Vehicle
 * details fill the image carousel, label, colour and two spec grids. Subscription details lead to
 * a price-matrix fetch through the view model, which seeds `currentListingSpecs`, and the sliders
 * then edit those specs. The pricing card reads its values from `specsToPricingMap` using those
 * specs as the key. State is shared across callbacks: `singleVinDetails` and
 * `singleVinDisplayLabel` are written by the details observer and read by the subscribe click,
 * which also sends the current non-null specs.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.singlevindetails

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.viewModels
import androidx.lifecycle.MediatorLiveData
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.Pricing
import com.mivatia.clutch.rewrite.data.models.SingleVinAxis
import com.mivatia.clutch.rewrite.data.models.SingleVinDetails
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.clutch.rewrite.ui.customview.VehicleCarouselView
import com.mivatia.registration.data.model.AxisValue
import com.mivatia.registration.util.extensions.IntercomRegistrationStep
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.registration.util.extensions.updateIntercomRegistrationStep
import com.mivatia.shared.ui.base.GenericAdapter
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.RemoteLiveData
import com.mivatia.shared.util.UI
import com.mivatia.shared.util.extensions.addDividers
import com.mivatia.shared.util.extensions.filterNulls
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.visible
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implementing `RefreshableFragment` lets the base class call `onRefresh`, which reloads both
 * remote sources behind the observers set up in `onViewCreated`.
 */
class SingleVinProductDetailsFragment : BaseMainFragment(R.layout.fragment_single_vin_product_details), BaseMainFragment.RefreshableFragment {

    override val logTag = "SingleVehicleDetail"

    private val args : SingleVinProductDetailsFragmentArgs by navArgs()

    /**
     * Both loads use `args.vehicleId`, while tracking and navigation use `args.singleVinId`, so
     * the two arguments are not interchangeable.
     */
    private val singleVinDetailsData by RemoteLiveData(GlobalScope) {
        ClutchService.getSingleVinVehicleDetails(args.vehicleId)
    }

    private val singleVinSubscriptionDetails by RemoteLiveData(GlobalScope) {
        ClutchService.getSingleVinSubscriptionDetails(args.vehicleId)
    }

    /**
     * Holds the axis-id-to-slot mapping, the current spec slots and the specs-to-pricing lookup
     * shared by the matrix load, the sliders and the subscribe button.
     */
    val singleVinProductDetailsViewModel by viewModels<SingleVinProductDetailsViewModel>()
    /**
     * Kept across subscription emissions so a later emission with the same axis list reuses the
     * existing slider adapter instead of rebuilding it.
     */
    private var pricingSlidersAdapter : GenericAdapter<PricingSlidersHolder, SingleVinAxis>? = null
    /**
     * Stays null until details for the requested vehicle arrive, and until then a subscribe tap
     * does nothing.
     */
    private var singleVinDetails: SingleVinDetails? = null
    private var singleVinDisplayLabel: String? = null
    private var singleVinImageUrl: String? = null

    /**
     * The key is the current spec slots turned into a `HashSet`, so slot order does not matter but
     * the set must match a map key exactly, null slots included. When no entry matches, `pricing`
     * is null and all four texts are set to null.
     */
    private fun updateSubscriptionDetailsCard() {
        val pricing: Pricing? =
            singleVinProductDetailsViewModel
                .specsToPricingMap[singleVinProductDetailsViewModel.currentListingSpecs.toHashSet()]
        requireView().findViewById<TextView>(R.id.singleVinProductDetails_subscriptionDetailsCard_recurringFee)
            .text = pricing?.recurringFee
        requireView().findViewById<TextView>(R.id.singleVinProductDetails_subscriptionDetailsCard_subscriptionTerm)
            .text = pricing?.termLength
        requireView().findViewById<TextView>(R.id.singleVinProductDetails_subscriptionDetailsCard_monthlyMileageLimit)
            .text = pricing?.mileageLimitPerTerm
        requireView().findViewById<TextView>(R.id.singleVinProductDetails_subscriptionDetailsCard_oneTimeFeeMsg)
            .text = pricing?.joiningFeeInfo
    }

    override suspend fun onRefresh() {
        singleVinDetailsData.refreshData()
        singleVinSubscriptionDetails.refreshData()
    }

    override fun onResume() {
        super.onResume()
        track("listingId" to args.singleVinId)
        updateIntercomRegistrationStep(IntercomRegistrationStep.RegisterPlanSelect)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize vehicle images carousel
        val inflater = view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Starts with no images, and the details observer swaps in the real list once it arrives.
        val singleVinVehicleCarouselPagerAdapter = SingleVinVehicleCarouselPagerAdapter(inflater, emptyList())
        with(requireView().findViewById<ViewPager>(R.id.singleVinProductDetails_vehicleCarousel)) {
            adapter = singleVinVehicleCarouselPagerAdapter
        }

        // Fetch single vehicle details, keeping only those of the requested vehicle
        val singleVinVehicleDetails = MediatorLiveData<SingleVinDetails>().apply {
            addSource(singleVinDetailsData) {
                if (it?.vehicleId == args.vehicleId) {
                    this += it
                }
            }
        }.filterNulls()
        watch(singleVinVehicleDetails) { selectedSingleVinDetails ->
            GlobalScope.launch(UI) {
                singleVinDetails = selectedSingleVinDetails
            }
            // Display images in carousel
            val singleVinCarouselImages = selectedSingleVinDetails.images.map {
                it.url
            }

            // Compares the URL lists so a re-emission with identical images leaves the pager
            // untouched.
            if (singleVinVehicleCarouselPagerAdapter.vehicleImagesList != singleVinCarouselImages) {
                if (singleVinCarouselImages.isNotEmpty()) {
                    singleVinImageUrl = singleVinCarouselImages.first()
                    requireView().findViewById<ViewPager>(R.id.singleVinProductDetails_vehicleCarousel)
                        .visible()
                    singleVinVehicleCarouselPagerAdapter.vehicleImagesList = singleVinCarouselImages
                    singleVinVehicleCarouselPagerAdapter.notifyDataSetChanged()
                    // The dots only appear with two or more pages; with a single image the dots
                    // view keeps whatever visibility it already had.
                    val imagesCount = singleVinVehicleCarouselPagerAdapter.count
                    if (imagesCount > 1) {
                        requireView().findViewById<VehicleCarouselView>(R.id.singleVinProductDetails_carouselSliderDots)
                            .visible()
                        requireView().findViewById<VehicleCarouselView>(R.id.singleVinProductDetails_carouselSliderDots)
                            .initViewDotsCount(imagesCount)
                        with(requireView().findViewById<ViewPager>(R.id.singleVinProductDetails_vehicleCarousel)) {
                            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                override fun onPageScrollStateChanged(state: Int) {
                                }

                                override fun onPageScrolled(position: Int, positionOffset: Float,
                                                            positionOffsetPixels: Int) {
                                }

                                // Forwards the selected page index to the dots view so the
                                // highlighted dot follows the swipe.
                                override fun onPageSelected(position: Int) {
                                    requireView().findViewById<VehicleCarouselView>(R.id.singleVinProductDetails_carouselSliderDots)
                                        .onPageSelected(position)
                                }

                            })
                            adapter?.notifyDataSetChanged()
                        }
                    }

                } else {
                    requireView().findViewById<ViewPager>(R.id.singleVinProductDetails_vehicleCarousel)
                        .gone()
                    requireView().findViewById<VehicleCarouselView>(R.id.singleVinProductDetails_carouselSliderDots)
                        .gone()
                }
            }

            singleVinDisplayLabel = selectedSingleVinDetails.displayLabel
            requireView().findViewById<TextView>(R.id.singleVinProductDetails_displayLabel).text =
                singleVinDisplayLabel
            requireView().findViewById<TextView>(R.id.singleVinProductDetails_color).text =
                selectedSingleVinDetails.color

            // A null or empty list leaves both grids as they were. Otherwise the first grid shows
            // at most ten entries and the full grid shows all of them. For example, 14 details
            // give 10 cells in the first grid and 14 in the full grid, which only the vehicle tab
            // shows.
            selectedSingleVinDetails.vehicleDetailsList?.let {
                if(it.isNotEmpty()) {
                    with(requireView().findViewById<RecyclerView>(R.id.singleVinProductDetails_vehicleDetailsFirst10)) {
                        layoutManager = GridLayoutManager(context, 2)
                        addDividers()
                        // A fresh adapter is made on each emission, so each grid always shows the
                        // latest list.
                        val vehicleDetailsGridAdapter by genericAdapter { VehicleDetailsHolder(it) }
                        adapter = vehicleDetailsGridAdapter
                        vehicleDetailsGridAdapter.setItems(it.take(10).toList())
                    }

                    with(requireView().findViewById<RecyclerView>(R.id.singleVinProductDetails_vehicleDetailsFull)) {
                        layoutManager = GridLayoutManager(context, 2)
                        addDividers()
                        val vehicleDetailsGridAdapter by genericAdapter { VehicleDetailsHolder(it) }
                        adapter = vehicleDetailsGridAdapter
                        vehicleDetailsGridAdapter.setItems(it.toList())
                    }
                }
            }
        }
        // Display current subscription details
        watch(singleVinSubscriptionDetails) { details ->
            var currentListingId : String? = null
            // When the emission is null, `currentListingId` stays null and null is what gets
            // passed to `getVehiclePriceMatrix`.
            currentListingId = details?.id
            launch {

                // Only the matrix fetch runs on the IO dispatcher; the rest of this block
                // continues on the context `launch` started in, where it touches views.
                val pricingMatrix = withContext(Dispatchers.IO) {
                    singleVinProductDetailsViewModel.getVehiclePriceMatrix(currentListingId)
                }

                singleVinProductDetailsViewModel.populatePricingMap(pricingMatrix?.listingOptions)
                val vehicleAxes = mutableListOf<SingleVinAxis>()
                // The slot array is sized from `specIndexMapping` as it stands after
                // `populatePricingMap`. Slots whose axis does not appear in the matrix remain
                // null.
                val currentListingSpecs = arrayOfNulls<AxisValue>(singleVinProductDetailsViewModel.specIndexMapping.size)
                (pricingMatrix?.axes ?: listOf()).toList().forEach {
                    // An axis id missing from the mapping falls back to slot 0 and overwrites it.
                    // Each axis's default value becomes its starting spec, but only axes with more
                    // than one value get a slider. For example, term {12, 24} and mileage {1000}
                    // both store defaults, but only term is listed.
                    val specIndex = singleVinProductDetailsViewModel.specIndexMapping[it.axisId] ?: 0
                    currentListingSpecs[specIndex] = AxisValue(it.axisId, it.defaultValue)
                    if (it.values.size > 1) {
                        vehicleAxes.add(it)
                    }
                }
                singleVinProductDetailsViewModel.currentListingSpecs = currentListingSpecs.toMutableList()
                updateSubscriptionDetailsCard()
                // Display pricing sliders
                val onPricingSliderIndexSelected: (AxisValue) -> Unit = { spec ->
                    val specIndex = singleVinProductDetailsViewModel.specIndexMapping[spec.axisId] ?: 0
                    singleVinProductDetailsViewModel.currentListingSpecs[specIndex] = spec

                    updateSubscriptionDetailsCard()
                }
                // On the first run the adapter is null, so `null != vehicleAxes` always holds and
                // the sliders are built. Later emissions with an equal axis list keep the current
                // sliders.
                if (pricingSlidersAdapter?.items != vehicleAxes) {
                    with(requireView().findViewById<RecyclerView>(R.id.singleVinProductDetails_pricingSliders)) {
                        layoutManager = LinearLayoutManager(context, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false)
                        // Reads `.value` from the delegate directly, because the result is stored
                        // in a field rather than in a local delegated val.
                        pricingSlidersAdapter = genericAdapter { PricingSlidersHolder(it, onPricingSliderIndexSelected) }.value
                        adapter = pricingSlidersAdapter
                        pricingSlidersAdapter?.setItems(vehicleAxes)
                    }
                }

            }


            // Details and specs are read when the button is tapped, so navigation carries the
            // latest slider choices. Null slots are removed before the specs are sent as an array.
            requireView().findViewById<Button>(R.id.singleVinProductDetails_subscribeButton).onClick {
                singleVinDetails?.let {
                    navController.navigateSafely(SingleVinProductDetailsFragmentDirections.actionSingleVinProductDetailsFragmentToSingleVinScheduleBookingFragment(
                        args.singleVinId, it, singleVinDisplayLabel,

                        singleVinProductDetailsViewModel.currentListingSpecs.filterNotNull().toTypedArray(),
                        args.preRegistrationId))
                }
            }
        }

        // Initialize tabs subscription details and vehicle summary
        val subscriptionVehicleTabs = requireView().findViewById<TabLayout>(R.id.singleVinProductDetails_subscriptionVehicleTabs)
        // Tabs are added in this order, so position 0 is subscription details and position 1 is
        // the vehicle summary that the listener below switches on.
        with(subscriptionVehicleTabs) {
            val subscriptionDetailsTab = newTab()
            val vehicleSummaryTab = newTab()
            subscriptionDetailsTab.setText(R.string.subscription_details_tab_title)
            vehicleSummaryTab.setText(R.string.vehicle)
            subscriptionVehicleTabs.addTab(subscriptionDetailsTab)
            subscriptionVehicleTabs.addTab(vehicleSummaryTab)
            subscriptionVehicleTabs.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // A null tab or any other position matches neither branch and leaves
                    // visibility unchanged.
                    when (tab?.position) {
                        0 -> {
                            requireView().findViewById<Group>(R.id.singleVinProductDetails_subscriptionTabGroup).visible()
                            requireView().findViewById<RecyclerView>(R.id.singleVinProductDetails_vehicleDetailsFull).gone()
                        }
                        1 -> {
                            requireView().findViewById<Group>(R.id.singleVinProductDetails_subscriptionTabGroup).gone()
                            requireView().findViewById<RecyclerView>(R.id.singleVinProductDetails_vehicleDetailsFull).visible()
                        }
                    }
                }
            })
        }

    }
}
