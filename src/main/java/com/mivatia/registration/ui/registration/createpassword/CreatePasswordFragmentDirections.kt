/*
 * Gives the create-password screen the registration graph's global actions as NavDirections
 * objects. Each companion function forwards directly to its same-named counterpart on
 * RegistrationNavGraphDirections, so the destinations and their arguments match those offered from
 * the create-account screen.
 */
package com.mivatia.registration.ui.registration.createpassword

import androidx.navigation.NavDirections
import com.mivatia.registration.RegistrationNavGraphDirections
import com.mivatia.registration.data.RegistrationDataStore

/**
 * This class cannot be instantiated, so callers use the companion functions directly.
 */
class CreatePasswordFragmentDirections private constructor() {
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
     * This action forwards the ExtraRegistrationData argument as is, and every other action here
     * takes no argument.
     */
    fun actionGlobalRegistrationActivity(extraRegistrationData: RegistrationDataStore.ExtraRegistrationData):
        NavDirections =
        RegistrationNavGraphDirections.actionGlobalRegistrationActivity(extraRegistrationData)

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
