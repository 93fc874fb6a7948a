/*
 * Navigation actions available from the license-scan fragment. One action of its own opens the
 * steps modal, and the rest forward unchanged to RegistrationNavGraphDirections' global actions so
 * this screen can reach any of those destinations.
 */
package com.mivatia.registration.ui.registration.scandriverslicense

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.mivatia.registration.R
import com.mivatia.registration.RegistrationNavGraphDirections
import com.mivatia.registration.data.RegistrationDataStore

/**
 * The constructor is private and every function sits in the companion, so callers use the
 * factories and never an instance.
 */
class ScanDriversLicenseFragmentDirections private constructor() {
  companion object {
    /**
     * ActionOnlyNavDirections carries just the action id, so the modal receives no arguments.
     */
    fun actionScanDriversLicenseFragmentToScanDriversLicenseStepsModal():
        NavDirections = ActionOnlyNavDirections(R.id.action_scanDriversLicenseFragment_to_scanDriversLicenseStepsModal)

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
     * This is the only action here with an argument, and the extra registration data is passed
     * through as given.
     */
    fun actionGlobalRegistrationActivity(extraRegistrationData: RegistrationDataStore.ExtraRegistrationData):
        NavDirections = RegistrationNavGraphDirections.actionGlobalRegistrationActivity(extraRegistrationData)
  }
}
