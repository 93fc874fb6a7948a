/*
 * Consumes a charges-summary API result inside the fragment's launch block. A non-null summary
 * goes to OdrChargesSummaryHandler, while a failure or null data hides the bottom total price and
 * shows a snackbar on the root layout.
 */
package com.mivatia.clutch.rewrite.ui.odr.detail

import android.widget.FrameLayout
import android.widget.TextView
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.ChargesSummaryWrapper
import com.mivatia.shared.data.ApiCall
import com.mivatia.shared.data.onFailure
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.snackbar

internal class ChargesSummaryHandler(private val fragment: OdrProductDetailFragment) : (ApiCall<ChargesSummaryWrapper>) -> Unit {
  override fun invoke(call: ApiCall<ChargesSummaryWrapper>) {
    fragment.launch {
      // Hides the total price and tells the user that something went wrong
      val showError: () -> Unit = {
        fragment.fragmentBottomView?.findViewById<TextView>(R.id.odrProductDetail_bottomLayoutTotalPrice).gone()
        fragment.view?.findViewById<FrameLayout>(R.id.odrProductDetail_root)
             .snackbar(R.string.oops_something_went_wrong)
      }
      // showError is also passed to the delegate, giving it the same error path.
      call.onFailure { showError() }
           .onSuccess { if (it == null) showError() else OdrChargesSummaryHandler(fragment, showError).handle(it) }

    }
  }
}
