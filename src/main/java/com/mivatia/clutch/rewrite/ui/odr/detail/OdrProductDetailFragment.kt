package com.mivatia.clutch.rewrite.ui.odr.detail

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.OdrDetailsAxis
import com.mivatia.clutch.rewrite.data.models.OdrProductDetails
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.shared.util.extensions.getStrings
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.toDateFormat
import com.mivatia.shared.util.suspendWithMinTime
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import org.joda.time.format.DateTimeFormatter

class OdrProductDetailFragment :
    CommonDrivableVehicleDetailFragment<OdrProductDetailFragmentArgs, OdrProductDetailViewModel>() {
  override val args: OdrProductDetailFragmentArgs by navArgs()

  override val productDetailViewModel: OdrProductDetailViewModel by viewModels()

  private val dateFormatter: DateTimeFormatter by lazy { "MMMd".toDateFormat() }

  override fun getTitle(): String? {
    val args = args
    val details = productDetailViewModel.details
    // Until details have loaded, the title comes from the navigation argument.
    return details.value?.name ?: args.name
  }

  override fun getImageUrl(): String? {
    val details = productDetailViewModel.details
    val vehicleCategoryImageUrl = details.value?.vehicleCategoryImageUrl
    return vehicleCategoryImageUrl
  }

  override fun getBottomLayoutButtonText(): CharSequence {
    return getString(R.string.book_now)
  }

  override fun onBottomLayoutButtonClicked() {
    navController.navigate(
        R.id.action_odrProductDetailFragment_to_odrVehicleDrivableVerificationFragment)
  }

  override fun onRefresh() {
    launch { refreshDetails() }
  }

  inner class AxesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val buttonGroup by lazy {
      itemView.findViewById<MaterialButtonToggleGroup>(R.id.odrAxisRow_maxRangePerDayButtonGroup)
    }

    fun bind(data: OdrDetailsAxis) {
      val checkedAxisValue = productDetailViewModel.checkedAxisValues[data.axisId]
      // One toggle button is added to the group for each axis value.
      data.values.forEach {
        // Shows the selected value's details, stores the choice and refreshes the data.
        val onChecked: (MaterialButton) -> Unit = { _ ->
          itemView.findViewById<TextView>(R.id.odrAxisRow_leftDetail).setTextOrGone(it.leftDetail)
          itemView.findViewById<TextView>(R.id.odrAxisRow_rightDetail).setTextOrGone(it.rightDetail)
          productDetailViewModel.checkedAxisValues[data.axisId] = it.value
          launch { mainActivity?.refreshData() }
        }
        val button = MaterialButton(itemView.context).apply {
          // check() selects a button by view id, so each generated button needs a unique one.
          id = View.generateViewId()
          text = it.value
        }
        buttonGroup.addView(button)
        button.setOnClickListener { onChecked(button) }
        // Only the button matching the stored value starts checked.
        if (it.value == checkedAxisValue) {
          buttonGroup.check(button.id)
        }
      }
    }
  }

  private suspend fun refreshDetails() {
    // Before the request starts, the total shows the calculating text and the booking button is
    // disabled.
    getFragmentBottomView()
        ?.findViewById<TextView>(R.id.odrProductDetail_bottomLayoutTotalPrice)
        .setTextOrGone(getStrings()[R.string.calculating])
    getFragmentBottomView()
        ?.findViewById<Button>(R.id.odrProductDetail_bottomLayoutButton)
        ?.apply { isEnabled = false }

    val details = productDetailViewModel.details

    val newDetails: OdrProductDetails? = suspendWithMinTime { loadDetails() }
    // On failure, the old details and estimated charges are left as they were.
    if (newDetails == null) {
      snackbar(
          view = requireView().findViewById(R.id.odrProductDetail_root),
          message = R.string.oops_something_went_wrong_please_try_again)
      navController.v()
      return
    }
    details += newDetails

    // Charges are recalculated only after the new details are stored.
    productDetailViewModel.estimatedCharges.refreshDataSync()
  }

  private suspend fun loadDetails(): OdrProductDetails? {
    // Both schedule ends are needed for the request. A null here makes refreshDetails show the
    // error snackbar and leave the screen.
    val startDateTime =
        productDetailViewModel.odrBookingScheduleData.value?.start ?: return null
    val endDateTime =
        productDetailViewModel.odrBookingScheduleData.value?.end ?: return null
    val response = ClutchService.getOdrVehicleDetails(args.planId, startDateTime, endDateTime)
    val productDetails = response.data
    // Default each axis to its first value when nothing is selected yet.
    productDetails?.axes.orEmpty().forEach { axis ->
      val axisValueKey = axis.axisId
      // Only missing choices are filled, so a value the user already picked survives a reload. An
      // axis with no values stores null.
      if (productDetailViewModel.checkedAxisValues[axisValueKey] == null) {
        productDetailViewModel.checkedAxisValues[axisValueKey] = axis.values.firstOrNull()?.value
      }
    }
    return productDetails
  }
}
