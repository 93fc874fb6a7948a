/*
 * Shows the review-charges step of registration: once the view exists it asks
 * ReviewChargesViewModel to refresh the confirmation, then fills the screen on success or shows a
 * snackbar and moves back one step on failure. Screen data comes from three sources: the refreshed
 * confirmation and product type from this fragment's view model, the extra data and
 * secondary-driver flag from the shared registrationViewModel, and the prompt text from the
 * RegistrationDataStore singleton. Primary drivers see product details, an image and a list of
 * line items; secondary drivers see only the confirmation's info text as the subtitle. The confirm
 * button moves the activity's view model to the next step.
 */
package com.mivatia.registration.ui.registration.reviewcharges

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivatia.registration.R
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.data.model.RegistrationConfirmation
import com.mivatia.registration.ui.base.BaseRegistrationFragment
import com.mivatia.registration.util.extensions.IntercomRegistrationStep
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.loadRemoteImage
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.orElse
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.visible

class ReviewChargesFragment : BaseRegistrationFragment(R.layout.fragment_review_charges) {
  override val logTag = "RegisterConfirmation"
  override val intercomRegistrationStep = IntercomRegistrationStep.RegisterSubmitApplication

  private val viewModel by viewModels<ReviewChargesViewModel>()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The spinner is hidden before the refresh starts, so the request runs without it.
    registrationActivity.hideProgressSpinner()
    launch {
      viewModel.updateRegistrationConfirmation()
          .onSuccess {
            // A successful but null result leaves the inflated layout unfilled and the confirm
            // button without its click handler, because the handler is only set in setScreenData.
            if (it != null) setScreenData(it)
          }
          .onFailureWithMessage {
            view.findViewById<ConstraintLayout>(R.id.reviewCharges_root)
                .snackbar(
                    it.orElse(context.strings[R.string.oops_something_went_wrong])
                )

            // After the snackbar is shown, the flow steps back, so the user never stays on a
            // review screen that has no data.
            registrationViewModel.moveToPrevStep()
          }
    }
  }

  /**
   * This uses requireView, so it must only run while the fragment's view exists.
   */
  private fun setScreenData(confirmationScreen: RegistrationConfirmation) {
    // extra data used for the product description and image
    val extraRegistrationData = registrationViewModel.extraRegistrationData
    requireView().findViewById<TextView>(R.id.reviewCharges_title)
        .setTextOrGone(confirmationScreen.title)
    requireView().findViewById<Button>(R.id.reviewCharges_confirmationButton)
        .setTextOrGone(confirmationScreen.confirmationButtonTitle)
    // Secondary drivers skip every product and line-item view, and those views keep their layout
    // defaults.
    if (!registrationViewModel.isSecondaryDriver) {
      requireView().findViewById<TextView>(R.id.reviewCharges_subtitle)
          .setTextOrGone(
              RegistrationDataStore.Registration.registrationData.value?.registrationPrompts?.reviewCharges?.submit
          )
      val lineItemRecyclerView = requireView().findViewById<RecyclerView>(R.id.reviewCharges_lineItems)
      // The line-item list is made visible only on this branch.
      lineItemRecyclerView.visible()
      requireView().findViewById<TextView>(R.id.reviewCharges_productType)
          .setTextOrGone(viewModel.productType?.displayNameRes?.let { context.strings[it] })
      requireView().findViewById<TextView>(R.id.reviewCharges_productDescription)
          .setTextOrGone(extraRegistrationData?.productDescription)
      requireView().findViewById<TextView>(R.id.reviewCharges_lineItemsTitle)
          .setTextOrGone(confirmationScreen.lineItemsTitle)

      // single VIN subscriptions show the product image beside the text, others below it
      when (viewModel.productType) {
        // The when expression picks which ImageView to fill, and the safe-call apply below runs
        // only if findViewById found it.
        ProductType.SINGLE_VIN_SUBSCRIPTION -> requireView().findViewById<ImageView>(R.id.reviewCharges_productImageSide)
        else -> requireView().findViewById<ImageView>(R.id.reviewCharges_productImageBelow)
      }
          ?.apply {
            visible()
            // R.drawable.empty_plan is passed alongside the possibly null remote image URL.
            loadRemoteImage(extraRegistrationData?.productImage, R.drawable.empty_plan)
          }

      // Each line-item row is bound by a ReviewChargesHolder built from the adapter's argument.
      val adapter by genericAdapter {
        ReviewChargesHolder(it)
      }
      lineItemRecyclerView.layoutManager = LinearLayoutManager(context)
      lineItemRecyclerView.adapter = adapter
      // A null lineItems list becomes an empty mutable list, so the list shows no rows rather than
      // failing.
      adapter.setItems(confirmationScreen.lineItems.orEmpty().toMutableList())
    } else {
      requireView().findViewById<TextView>(R.id.reviewCharges_subtitle)
          .setTextOrGone(confirmationScreen.info)
    }

    // The click handler is set for both driver types, and it advances the activity's view model
    // rather than calling this fragment's view model.
    requireView().findViewById<Button>(R.id.reviewCharges_confirmationButton).onClick {
      registrationActivity.viewModel.moveToNextStep()
    }
  }
}
