/*
 * Applies a charges summary result to the detail screen's bottom bar. With usable data it records
 * the benefits flag, shows the total estimate, enables the book button and installs its click
 * handler; otherwise it reports an error. The click handler sends logged-in users through an
 * insurance check before confirmation, sends guests straight to confirmation, and reports an error
 * when no registration data exists.
 */
package com.mivatia.clutch.rewrite.ui.odr.detail

import android.widget.Button
import android.widget.TextView
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.ChargesSummaryWrapper
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.orNull
import com.mivatia.shared.util.extensions.setTextOrGone

class OdrChargesSummaryHandler(
    private val fragment: OdrProductDetailFragment,
    private val showError: () -> Unit
) {
    suspend fun handle(wrapper: ChargesSummaryWrapper?) {
        val data = wrapper?.chargesSummary
        // Both the wrapper and its summary must be non-null; if either is null, the code falls
        // through to showError.
        if (wrapper != null && data != null) {
            fragment.productDetailViewModel.hasAvailableBenefits = wrapper.hasAvailableBenefits

            fragment.fragmentBottomView
                ?.findViewById<TextView>(R.id.odrProductDetail_bottomLayoutTotalPrice)
                .setTextOrGone(data.totalEstimate.orNull())
            // The book button is enabled only on this path, after a usable summary arrives.
            fragment.fragmentBottomView
                ?.findViewById<Button>(R.id.odrProductDetail_bottomLayoutButton)
                ?.isEnabled = true

            fragment.fragmentBottomView
                ?.findViewById<Button>(R.id.odrProductDetail_bottomLayoutButton)
                .onClick {
                    // The registration data is read at click time, not when the handler is
                    // installed, so a value set on the fragment later is still used.
                    val odrBookingRegistrationData = fragment.odrBookingRegistrationData
                    if (odrBookingRegistrationData != null) {
                        if (ClientPreferences.isLoggedIn) {
                            fragment.launch {
                                val insuranceDocument = fragment.productDetailViewModel.checkInsuranceStatus()
                                // A null insurance document leaves the user on this screen with no
                                // navigation and no error shown.
                                if (insuranceDocument != null) {
                                    if (insuranceDocument.isValidForDates) {
                                        fragment.navigateOdrProductDetailFragmentToOdrConfirmBookingFragment(
                                            odrBookingRegistrationData,
                                            data,
                                            fragment.args.preRegistrationId
                                        )
                                    } else {
                                        // Insurance that does not cover the booking dates sends
                                        // the user to scan their driver's insurance instead.
                                        fragment.navController.navigateSafely(
                                            OdrProductDetailFragmentDirections
                                                .actionOdrProductDetailFragmentToScanDriversInsuranceFragment()
                                        )
                                    }
                                }
                            }
                        } else {
                            // Guests skip the insurance check entirely.
                            fragment.navigateOdrProductDetailFragmentToOdrConfirmBookingFragment(
                                odrBookingRegistrationData,
                                data,
                                fragment.args.preRegistrationId
                            )
                        }
                    } else {
                        showError()
                    }
                }
        } else {
            showError()
        }
    }
}
