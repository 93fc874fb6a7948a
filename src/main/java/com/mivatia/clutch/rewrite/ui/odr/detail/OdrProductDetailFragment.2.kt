/*
 * Shows one plan's details (image, name, fees, option axes, samples and an optional notes field)
 * and collects a schedule and axis choices before moving on to booking confirmation. A schedule
 * picked in the modal goes through the injection view model into the activity-scoped catalog view
 * model, and from there into this fragment's own view model, which then recomputes estimates. The
 * details, date-range and estimate LiveData drive the screen and its bottom bar. When the injected
 * insurance callback fires, the current booking data and estimated charges together trigger
 * navigation to the confirmation screen.
 */
package com.mivatia.clutch.rewrite.ui.odr.detail

import android.animation.LayoutTransition
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.distinctUntilChanged
import androidx.navigation.navArgs
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.ChargesSummary
import com.mivatia.clutch.rewrite.data.models.OdrDetailsAxis
import com.mivatia.clutch.rewrite.data.models.OdrDetailsSample
import com.mivatia.clutch.rewrite.data.models.RemoteImage
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.clutch.rewrite.ui.misc.injection.MemberAppInjectionViewModel
import com.mivatia.clutch.rewrite.ui.odr.catalog.OdrCatalogResultViewModel
import com.mivatia.registration.data.model.OdrBookingRegistrationData
import com.mivatia.registration.ui.misc.RegistrationInjectionViewModel
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.ui.base.GenericAdapter
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.extensions.filterNulls
import com.mivatia.shared.util.extensions.format
import com.mivatia.shared.util.extensions.hyphenate
import com.mivatia.shared.util.extensions.layouts
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.orNull
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.text
import com.mivatia.shared.util.extensions.visible
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import kotlinx.android.synthetic.main.bottom_view_odr_details.view.*
import kotlinx.android.synthetic.main.odr_product_detail_axis_row.view.*
import kotlinx.android.synthetic.main.odr_product_detail_fragment.*
import kotlinx.android.synthetic.main.odr_product_detail_sample_row.view.*
import kotlinx.coroutines.Job
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

class OdrProductDetailFragment :
    BaseMainFragment(R.layout.odr_product_detail_fragment, R.layout.bottom_view_odr_details),
    BaseMainFragment.RefreshableFragment {

    override val logTag: String = "ODRProductDetail"

    internal val args: OdrProductDetailFragmentArgs by navArgs()
    internal val productDetailViewModel: OdrProductDetailViewModel by viewModels()
    /**
     * Activity-scoped, so schedule data set while the modal is open is still here when this
     * fragment observes it.
     */
    private val odrViewModel: OdrCatalogResultViewModel by activityViewModels()
    private val injection: RegistrationInjectionViewModel by activityViewModels()

    private val axesAdapter: GenericAdapter<AxesViewHolder, OdrDetailsAxis> by genericAdapter { AxesViewHolder(it) }
    private val sampleAdapter: GenericAdapter<SampleViewHolder, OdrDetailsSample> by genericAdapter { SampleViewHolder(it) }

    /**
     * Kept so that a new refresh can cancel one still running.
     */
    private var refreshJob: Job? = null

    // Booking data built from the chosen schedule, the selected axis options and the trimmed notes
    internal val odrBookingRegistrationData: OdrBookingRegistrationData?
        get() = productDetailViewModel.odrBookingScheduleData.value?.toRegistration(
            args.planId,
            productDetailViewModel.bookingOptions,
            odrProductDetail_notes?.text?.trim().orNull()
        )

    /**
     * The details and the benefits flag are read from the view model at call time; the summary and
     * insurance come from the caller.
     */
    internal fun navigateOdrProductDetailFragmentToOdrConfirmBookingFragment(
        data: OdrBookingRegistrationData,
        summary: ChargesSummary,
        insurance: String?
    ) {
        navController.navigateSafely(
            OdrProductDetailFragmentDirections.actionOdrProductDetailFragmentToOdrConfirmBookingFragment(
                data,
                productDetailViewModel.details.value,
                summary,
                productDetailViewModel.hasAvailableBenefits,
                insurance
            )
        )
    }

    /**
     * Cancels any earlier refresh, then suspends until the view model's load job finishes, so the
     * caller only resumes once the reload is done.
     */
    override suspend fun onRefresh() {
        refreshJob?.cancel()
        refreshJob = launch { productDetailViewModel.loadOnRefresh(args.planId).join() }
        refreshJob?.join()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The modal hands its result to this callback, which stores it in the shared catalog view
        // model rather than in this fragment's view model.
        activityViewModels<MemberAppInjectionViewModel>().value.setOdrScheduleBookingModal {
            odrViewModel.setOdrBookingScheduleData(it)
        }

        // Order matters: the schedule is copied into the local view model first, so the estimate
        // update for this plan uses the new dates.
        watch(odrViewModel.odrBookingScheduleData) {
            productDetailViewModel.setOdrBookingScheduleData(it)
            productDetailViewModel.updateEstimatesData(args.planId)
        }

        // The CHANGING transition animates the layout shifts caused by views switching between
        // visible and gone.
        odrProductDetail_rootConstraint.apply {
            layoutTransition = LayoutTransition().apply { enableTransitionType(LayoutTransition.CHANGING) }
        }

        odrProductDetail_axes.apply { adapter = axesAdapter }
        odrProductDetail_sample.apply { adapter = sampleAdapter }

        // The bottom view may be absent, hence the safe calls; tapping the dates reopens the
        // schedule modal.
        fragmentBottomView?.odrProductDetail_bottomLayoutDates.onClick {
            navController.navigateSafely(OdrProductDetailFragmentDirections.actionOdrProductDetailFragmentToOdrScheduleBookingModal())
        }

        // Null ranges are dropped and repeats are skipped; the start and end dates are each
        // formatted as medium dates and joined with hyphenate.
        watch(productDetailViewModel.dateRange.filterNulls().distinctUntilChanged()) {
            fragmentBottomView?.odrProductDetail_bottomLayoutDates.setTextOrGone(
                it.start.format(dateFormatter).hyphenate(it.endInclusive.format(dateFormatter))
            )
        }

        // The content and bottom bar stay hidden until the first non-null details arrive; null
        // axes or sample items become empty lists, which clears the adapters.
        watch(productDetailViewModel.details.filterNulls().distinctUntilChanged()) {
            fragmentBottomView?.odrProductDetail_bottomLayout.visible()

            odrProductDetail_rootConstraint.visible()

            axesAdapter.setItems((it.axes ?: emptyList()).toList())

            odrProductDetail_sampleTitle.setTextOrGone(it.sample?.title)
            sampleAdapter.setItems((it.sample?.items ?: emptyList()).toList())

            RemoteImage.applyRemoteImage(odrProductDetail_image, it.image)
            odrProductDetail_name.setTextOrGone(it.name)

            odrProductDetail_recurringFee.setTextOrGone(it.recurringFee)
            odrProductDetail_oneTimeFee.setTextOrGone(it.oneTimeFee)

            odrProductDetail_notesTitle.visible(it.allowNotes)
            odrProductDetail_notes.visible(it.allowNotes)
        }

        // Estimates arriving also reveal the bottom bar, whether or not details have loaded.
        watch(productDetailViewModel.estimatedCharges.filterNulls()) {
            fragmentBottomView?.odrProductDetail_bottomLayout.visible()
        }

        // If either the schedule-derived booking data or the estimate is still null, the callback
        // does nothing and no navigation happens.
        injection.insurance = { insurance ->
            val registrationData = odrBookingRegistrationData
            val summary = productDetailViewModel.estimatedCharges.value
            if (registrationData != null && summary != null) {
                navigateOdrProductDetailFragmentToOdrConfirmBookingFragment(registrationData, summary, insurance)
            }
        }
    }

    private inner class AxesViewHolder(parent: ViewGroup) : BaseViewHolder<OdrDetailsAxis>(parent, R.layout.odr_product_detail_axis_row) {

        /**
         * Lazy, so the child view lookup runs once per holder rather than on every bind.
         */
        private val buttonGroup: MaterialButtonToggleGroup by lazy { itemView.odrAxisRow_buttonGroup }

        override fun bind(data: OdrDetailsAxis) {
            itemView.odrAxisRow_title.setTextOrGone(data.title)
            itemView.odrAxisRow_pricePerAdditionalRange.setTextOrGone(data.details)

            // Default to the first value when nothing has been chosen for this axis yet
            val checkedAxisMap = productDetailViewModel.checkedAxisValues
            // getOrPut treats a stored null as missing, so an axis with no values recomputes null
            // on each bind instead of caching it.
            val checkedAxisValue = checkedAxisMap.getOrPut(data.axisId) { data.values.firstOrNull()?.value }

            // With a single value the group is hidden but still built, so that value's left and
            // right details still fill the row.
            buttonGroup.visible(data.values.size > 1)
            // Buttons are rebuilt on every bind, so the old ones are removed first to avoid
            // duplicates when rows are recycled or rebound.
            buttonGroup.removeAllViews()
            data.values.forEach { axisValue ->
                (context.layouts[R.layout.odr_product_detail_axis_row_button].invoke(buttonGroup) as MaterialButton).apply {
                    text = axisValue.label
                    onClick {
                        // Tapping the already-chosen value does nothing; any other value is stored
                        // and the whole row is rebound, which rebuilds the buttons and updates the
                        // details.
                        if (axisValue.value != checkedAxisValue) {
                            productDetailViewModel.checkedAxisValues[data.axisId] = axisValue.value
                            bind(data)
                        }
                    }
                    buttonGroup.addView(this)

                    // Only the chosen value writes the row's detail texts and gets checked, so
                    // exactly one button ends up checked when a value matches.
                    if (axisValue.value == checkedAxisValue) {
                        itemView.odrAxisRow_leftDetail.setTextOrGone(axisValue.leftDetail)
                        itemView.odrAxisRow_rightDetail.setTextOrGone(axisValue.rightDetail)
                        isChecked = true
                    }
                }
            }
        }
    }

    private inner class SampleViewHolder(parent: ViewGroup) : BaseViewHolder<OdrDetailsSample>(parent, R.layout.odr_product_detail_sample_row) {

        override fun bind(data: OdrDetailsSample) {
            RemoteImage.applyRemoteImage(itemView.odrDetailSampleRow_image, data.image)
            itemView.odrDetailSampleRow_text.setTextOrGone(data.text)
        }
    }

    /**
     * Lazy, so the formatter is created on the first date emission; mediumDate follows the default
     * locale.
     */
    private val dateFormatter: DateTimeFormatter by lazy { DateTimeFormat.mediumDate() }
}
