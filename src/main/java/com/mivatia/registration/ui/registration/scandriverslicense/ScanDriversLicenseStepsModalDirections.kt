/*
 * Navigation actions available from the license steps modal. It has no action of its own, and
 * every function forwards to the matching global action in RegistrationNavGraphDirections.
 */
package com.mivatia.registration.ui.registration.scandriverslicense

import androidx.navigation.NavDirections
import com.mivatia.registration.RegistrationNavGraphDirections
import com.mivatia.registration.data.RegistrationDataStore

/**
 * The constructor is private, so all access goes through the companion functions.
 */
class ScanDriversLicenseStepsModalDirections private constructor() {
  companion object {
    /**
     * Each function returns the graph's NavDirections object as is, adding nothing specific to
     * this modal.
     */
    fun actionGlobalCreateAccountFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalCreateAccountFragment()

    fun actionGlobalCreatePasswordFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalCreatePasswordFragment()

    fun actionGlobalScanDriversLicenseFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalScanDriversLicenseFragment()

    fun actionGlobalScanDriversInsuranceFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalScanDriversInsuranceFragment()

    fun actionGlobalEnterPaymentFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalEnterPaymentFragment()

    fun actionGlobalReviewChargesFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalReviewChargesFragment()

    fun actionGlobalTermsAndConditionsFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalTermsAndConditionsFragment()

    fun actionGlobalConfirmAccountFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalConfirmAccountFragment()

    fun actionGlobalSpinner(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalSpinner()

    /**
     * This is the only action taking an argument, and it passes the extra registration data
     * through unchanged.
     */
    fun actionGlobalRegistrationActivity(extraRegistrationData: RegistrationDataStore.ExtraRegistrationData):
        NavDirections = RegistrationNavGraphDirections.actionGlobalRegistrationActivity(extraRegistrationData)
  }
}
