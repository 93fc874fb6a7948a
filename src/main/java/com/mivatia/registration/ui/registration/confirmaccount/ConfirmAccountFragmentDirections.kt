/*
 * Builds the navigation actions the confirm-account screen can trigger, each as a NavDirections
 * value to hand to a NavController. Every function delegates straight to the matching action in
 * RegistrationNavGraphDirections and adds no logic of its own. The actions are shared across the
 * registration graph, so the same destinations are reachable from this screen without a separate
 * definition here.
 */
package com.mivatia.registration.ui.registration.confirmaccount

import androidx.navigation.NavDirections
import com.mivatia.registration.RegistrationNavGraphDirections
import com.mivatia.registration.data.RegistrationDataStore

/**
 * The private constructor prevents instances, so the actions are reached only through the
 * companion object.
 */
class ConfirmAccountFragmentDirections private constructor() {
  companion object {
    fun actionGlobalSpinner(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalSpinner()

    fun actionGlobalCreateAccountFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalCreateAccountFragment()

    fun actionGlobalCreatePasswordFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalCreatePasswordFragment()

    fun actionGlobalConfirmAccountFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalConfirmAccountFragment()

    /**
     * This is the only action that takes an argument; the ExtraRegistrationData is passed through
     * to the graph-level action as given.
     */
    fun actionGlobalRegistrationActivity(extraRegistrationData: RegistrationDataStore.ExtraRegistrationData):
        NavDirections = RegistrationNavGraphDirections.actionGlobalRegistrationActivity(extraRegistrationData)

    fun actionGlobalScanDriversInsuranceFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalScanDriversInsuranceFragment()

    fun actionGlobalScanDriversLicenseFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalScanDriversLicenseFragment()

    fun actionGlobalTermsAndConditionsFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalTermsAndConditionsFragment()

    fun actionGlobalReviewChargesFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalReviewChargesFragment()

    fun actionGlobalEnterPaymentFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalEnterPaymentFragment()
  }
}
