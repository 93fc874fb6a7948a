/*
 * Wraps the registration graph's global navigation actions so this screen can build a
 * NavDirections for any registration destination. Each function passes straight through to the
 * matching RegistrationNavGraphDirections call and adds no logic of its own.
 */
package com.mivatia.registration.ui.registration.termsandconditions

import androidx.navigation.NavDirections
import com.mivatia.registration.RegistrationNavGraphDirections
import com.mivatia.registration.data.RegistrationDataStore

/**
 * The private constructor means there are no instances, so the functions can only be reached
 * through the companion.
 */
class TermsAndConditionsFragmentDirections private constructor() {
  companion object {
    fun actionGlobalSpinner(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalSpinner()

    /**
     * The only action with an argument: extraRegistrationData is passed unchanged into the global
     * action.
     */
    fun actionGlobalRegistrationActivity(
      extraRegistrationData: RegistrationDataStore.ExtraRegistrationData
    ): NavDirections =
        RegistrationNavGraphDirections.actionGlobalRegistrationActivity(extraRegistrationData)

    fun actionGlobalScanDriversLicenseFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalScanDriversLicenseFragment()

    fun actionGlobalScanDriversInsuranceFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalScanDriversInsuranceFragment()

    fun actionGlobalCreateAccountFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalCreateAccountFragment()

    fun actionGlobalConfirmAccountFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalConfirmAccountFragment()

    fun actionGlobalCreatePasswordFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalCreatePasswordFragment()

    fun actionGlobalEnterPaymentFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalEnterPaymentFragment()

    fun actionGlobalTermsAndConditionsFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalTermsAndConditionsFragment()

    fun actionGlobalReviewChargesFragment(): NavDirections =
        RegistrationNavGraphDirections.actionGlobalReviewChargesFragment()
  }
}
