/*
 * Shows the catalog filters from a shared view model in a bottom sheet, one row per filter, and
 * sends each change back to that view model as soon as the user makes it. Each row is either a
 * range slider or a multi-select list. A range row's slider works on positions in the filter's
 * value list, not on the values themselves. The view model's results count sets the bottom
 * button's label. The button only closes the sheet, because every change has already been sent.
 */
package com.mivatia.clutch.rewrite.ui.misc.catalogfilter

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.FilteredResults
import com.mivatia.clutch.rewrite.ui.BaseClientBottomSheetDialog
import com.mivatia.clutch.rewrite.ui.misc.injection.MemberAppInjectionViewModel
import com.mivatia.registration.util.extensions.IntercomRegistrationStep
import com.mivatia.registration.util.extensions.updateIntercomRegistrationStep
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.ui.base.genericAdapterWithViewTypeByItem
import com.mivatia.shared.util.extensions.alert
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.orElse
import com.mivatia.shared.util.extensions.orNull
import com.mivatia.shared.util.extensions.primaryButton
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.visible
import com.google.android.material.slider.LabelFormatter
import com.google.android.material.slider.RangeSlider
import kotlinx.android.synthetic.main.filters_multi_select_row.view.*
import kotlinx.android.synthetic.main.filters_range_row.view.*
import kotlinx.android.synthetic.main.modal_product_catalog_filter.*
import kotlin.math.roundToInt

/**
 * Single VIN filter modal
 */
class ProductCatalogFilterModal : BaseClientBottomSheetDialog(R.layout.modal_product_catalog_filter) {

    /** The view model that holds the catalog filters */
    internal val filterViewModel
        by lazy {
            // activityViewModels scopes the injector to the host activity, so this sheet shares
            // the filter view model with the rest of that activity. The lazy block runs on first
            // access, which must come after the fragment is attached.
            val injector by activityViewModels<MemberAppInjectionViewModel>()
            injector.productCatalogFilter.viewModel
        }

    override val dialogFullHeight = false

    override val logTag = "SingleVehicleFilter"

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the registration step is reported again each time the sheet
        // comes back to the foreground.
        updateIntercomRegistrationStep(IntercomRegistrationStep.RegisterPlanSelect)
    }

    /**
     * Each item's view type comes from which of its filters is set. A range wins if both are set.
     * An item with neither gets -1 and falls to the else branch.
     */
    private val multiSelectAdapter by genericAdapterWithViewTypeByItem(
        itemViewTypeFunction = { item ->
            when {
                // The range check comes first, so an item that has both a range and a multiselect
                // gets a RangeSelectHolder.
                item.range != null -> VIEW_TYPE_RANGE

                item.multiselect != null -> VIEW_TYPE_MULTI_SELECT
                else -> -1
            }
        },
        function = { parent, viewType ->
            when (viewType) {
                // A -1 item also gets a MultiSelectHolder, whose bind does nothing without a
                // multiselect.
                VIEW_TYPE_RANGE -> RangeSelectHolder(parent)
                VIEW_TYPE_MULTI_SELECT -> MultiSelectHolder(parent)
                else -> MultiSelectHolder(parent)
            }
        }
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = strings[R.string.filter_results]

        bottomButtonWrapper.visible()

        // The count picks the plural form of the button text, and a null count counts as 0 for
        // that choice.
        watch(filterViewModel.resultsCount) { results ->
            bottomButton?.text =
                formattedStrings[R.plurals.apply_and_view_x_results].invoke(results ?: 0, results.toString())
        }

        // set up recycler view
        singleVinFilter_filterList.layoutManager = LinearLayoutManager(context)
        // Draws a vertical divider between filter rows.
        singleVinFilter_filterList.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        singleVinFilter_filterList.adapter = multiSelectAdapter

        // Each emission replaces all the adapter's rows with a mutable copy of the list; a null
        // list gives an empty adapter.
        watch(filterViewModel.availableFilters) { filters ->
            multiSelectAdapter.setItems(filters.orEmpty().toMutableList())
        }

        // Closing needs no separate apply step, since each row has already called updateFilter or
        // removeFilter.
        bottomButton.onClick {
            dismiss()
        }
    }

    /**
     * A row for a multi-select filter: it shows the labels of the chosen values and opens a
     * checkbox dialog on tap.
     */
    internal inner class MultiSelectHolder(parent: ViewGroup) :
        BaseViewHolder<FilteredResults.FilterWrapper>(parent, R.layout.filters_multi_select_row) {

        override fun bind(data: FilteredResults.FilterWrapper): Unit = with(itemView) {
            data.multiselect?.let { select ->
                filtersRowMultiSelect_label.text = select.label

                // Maps each selected value to the label of its matching option, in selection
                // order. Example: selected ["a","c"] with options a→"Red", b→"Blue", c→"Green"
                // gives "Red, Green". Values with no matching option are dropped, and orElse
                // supplies the prompt text when nothing is left to show.
                filtersRowMultiSelect_value.text =
                    select.selectedValues
                        .orEmpty()
                        .mapNotNull { value -> select.values.firstOrNull { it.value == value } }
                        .mapNotNull { value -> value.label.orNull() }
                        .joinToString()
                        .orElse(this@ProductCatalogFilterModal.strings[R.string.tap_to_choose])

                onClick {
                    showMultiSelectDialog(select)
                }
            }
        }

        /**
         * Working state is a local copy of the selection, seeded fresh each time the dialog opens.
         * Only the Done button sends it, so closing the dialog any other way discards the toggles.
         */
        fun showMultiSelectDialog(select: FilteredResults.Filter.MultiSelect) = with(select) {
            val checkedItems = selectedValues.orEmpty().toMutableSet()

            val displayVals = values.map { it.label }.toTypedArray()

            // Built by index in parallel with values and displayVals, so the dialog's "which"
            // index maps straight back to values[which].
            val displaySelectedItems = values
                .map { value -> checkedItems.contains(value.value) }
                .toBooleanArray()

            context.alert {
                setTitle(label)

                primaryButton(R.string.done) {
                    // An empty selection removes the filter instead of sending a request with no
                    // values.
                    if (checkedItems.isEmpty()) {
                        filterViewModel.removeFilter(name)
                    } else {
                        filterViewModel.updateFilter(
                            FilteredResults.FiltersRequest.MultiSelectRequest(
                                name = name,
                                selectedValues = checkedItems
                            )
                        )
                    }
                }

                setMultiChoiceItems(displayVals, displaySelectedItems) { _, which, isChecked ->
                    if (isChecked) {
                        // checkedItems is a set, so checking the same value again adds no
                        // duplicate.
                        checkedItems += values[which].value
                    } else {
                        checkedItems -= values[which].value
                    }
                }
            }
        }
    }

    internal inner class RangeSelectHolder(parent: ViewGroup) :
        BaseViewHolder<FilteredResults.FilterWrapper>(parent, R.layout.filters_range_row) {

        /**
         * Rows without a range filter are left unbound.
         */
        override fun bind(data: FilteredResults.FilterWrapper) {
            val range = data.range ?: return
            val values = range.values
            // Maps the selected min and max values to slider positions. A value that is not found
            // falls back to the first position (min) or the last position (max). Example: values
            // [10,20,30,40] with selectedMin "20" and no max gives thumbs 1 and 3.
            val selectedMin = values.indexOfFirst { it.value == range.selectedMin }
                .takeIf { it >= 0 }
                ?.toFloat()
                ?: 0f

            val selectedMax = values.indexOfFirst { it.value == range.selectedMax }
                .takeIf { it >= 0 }
                ?.toFloat()
                ?: (values.size.toFloat() - 1)

            with(itemView) {
                // With zero or one values, the slider is hidden and nothing further is set.
                if (values.size <= 1) {
                    // if length is 1, then there's no range
                    filtersRowRange_value.gone()
                    return
                }

                filtersRowRange_value.visible()

                filtersRowRange_label.text =
                    range.label.orElse(this@ProductCatalogFilterModal.strings[R.string.price])

                filtersRowRange_value.run {
                    // The slider spans indices 0 to lastIndex, so a thumb position is an index
                    // into values.
                    valueFrom = 0f
                    valueTo = values.size.toFloat() - 1
                    setValues(selectedMin, selectedMax)
                    // Thumb labels truncate the position to an index, use the last value's label
                    // when the index is out of range, and show "" when there is no label.
                    setLabelFormatter(LabelFormatter { value ->
                        val index = value.toInt()

                        if (index >= 0 && index <= values.lastIndex) {
                            values[index]
                        } else {
                            values.lastOrNull()
                        }?.label
                            ?: ""
                    })
                    // Each bind of this row adds the listener again: one tap must send one request.
                    clearOnSliderTouchListeners()
                    addOnSliderTouchListener(object : RangeSlider.OnSliderTouchListener {
                        override fun onStartTrackingTouch(slider: RangeSlider) {
                        }

                        override fun onStopTrackingTouch(slider: RangeSlider) {
                            // The full extent, rounded, is 0 to lastIndex. Thumbs at both ends
                            // count as no restriction.
                            val originalStartThumbPosition = slider.valueFrom.roundToInt()
                            val originalEndThumbPosition = slider.valueTo.roundToInt()
                            val startThumbPosition = slider.values.getOrNull(0)?.roundToInt()
                            val endThumbPosition = slider.values.getOrNull(1)?.roundToInt()

                            val wasUnchanged = startThumbPosition == originalStartThumbPosition &&
                                endThumbPosition == originalEndThumbPosition

                            // Example with 4 values: thumbs at 0 and 3 remove the filter, while
                            // thumbs at 1 and 3 send values[1].value and values[3].value. A
                            // missing second thumb also removes the filter.
                            if (wasUnchanged || startThumbPosition == null || endThumbPosition == null) {
                                filterViewModel.removeFilter(range.name)
                            } else {
                                // An index with no matching entry yields an empty string instead
                                // of null.
                                val minValue = values.getOrNull(startThumbPosition)?.value
                                    .orEmpty()

                                val maxValue = values.getOrNull(endThumbPosition)?.value
                                    .orEmpty()

                                filterViewModel.updateFilter(
                                    FilteredResults.FiltersRequest.RangeRequest(
                                        name = range.name,
                                        selectedMin = minValue,
                                        selectedMax = maxValue
                                    )
                                )
                            }
                        }
                    })
                }
            }
        }
    }

    companion object {
        /**
         * Adapter view types; -1, used for items with neither filter, is not one of these.
         */
        private const val VIEW_TYPE_RANGE = 0
        private const val VIEW_TYPE_MULTI_SELECT = 1
    }
}
