/*
 * Exposes the registration navigation graph's global actions to the payment-entry screen. Each
 * companion function forwards to the same-named function on RegistrationNavGraphDirections and
 * returns its NavDirections unchanged, so targets and arguments are defined by the graph and not
 * here. Only the registration-activity action takes an argument.
 */
package com.mivatia.registration.ui.registration.enterpayment

import androidx.navigation.NavDirections
import com.mivatia.registration.RegistrationNavGraphDirections
import com.mivatia.registration.data.RegistrationDataStore

/**
 * The private constructor blocks instances, so callers use the companion functions directly on the
 * class name.
 */
class EnterPaymentFragmentDirections private constructor() {
  companion object {
    fun actionGlobalConfirmAccountFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalConfirmAccountFragment()

    fun actionGlobalCreateAccountFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalCreateAccountFragment()

    fun actionGlobalCreatePasswordFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalCreatePasswordFragment()

    fun actionGlobalEnterPaymentFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalEnterPaymentFragment()

    /**
     * The extra registration data is handed through as-is and becomes the argument of the activity
     * action.
     */
    fun actionGlobalRegistrationActivity(extraRegistrationData: RegistrationDataStore.ExtraRegistrationData):
        NavDirections = RegistrationNavGraphDirections.actionGlobalRegistrationActivity(extraRegistrationData)

    fun actionGlobalReviewChargesFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalReviewChargesFragment()

    fun actionGlobalScanDriversInsuranceFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalScanDriversInsuranceFragment()

    fun actionGlobalScanDriversLicenseFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalScanDriversLicenseFragment()

    fun actionGlobalSpinner(): NavDirections = RegistrationNavGraphDirections.actionGlobalSpinner()

    fun actionGlobalTermsAndConditionsFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalTermsAndConditionsFragment()
  }
}
