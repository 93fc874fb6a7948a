/*
 * Gives the insurance scanning screen its own name for the registration graph's global actions.
 * Each function calls the matching RegistrationNavGraphDirections function with the same arguments
 * and returns its result, so this class offers exactly the destinations those pass-throughs name.
 */
package com.mivatia.registration.ui.registration.scandriversinsurance

import com.mivatia.registration.RegistrationNavGraphDirections
import com.mivatia.registration.data.RegistrationDataStore

/**
 * No instances can be made, so callers use the companion functions, which hold no state.
 */
class RegistrationScanDriversInsuranceFragmentDirections private constructor() {
    companion object {
        fun actionGlobalConfirmAccountFragment() =
            RegistrationNavGraphDirections.actionGlobalConfirmAccountFragment()

        fun actionGlobalCreateAccountFragment() =
            RegistrationNavGraphDirections.actionGlobalCreateAccountFragment()

        fun actionGlobalCreatePasswordFragment() =
            RegistrationNavGraphDirections.actionGlobalCreatePasswordFragment()

        fun actionGlobalEnterPaymentFragment() =
            RegistrationNavGraphDirections.actionGlobalEnterPaymentFragment()

        /**
         * This action requires a non-null ExtraRegistrationData, unlike the landing action in
         * ScanDriversInsuranceFragmentDirections, where the data is optional.
         */
        fun actionGlobalRegistrationActivity(
            extraRegistrationData: RegistrationDataStore.ExtraRegistrationData,
        ) = RegistrationNavGraphDirections.actionGlobalRegistrationActivity(extraRegistrationData)

        fun actionGlobalReviewChargesFragment() =
            RegistrationNavGraphDirections.actionGlobalReviewChargesFragment()

        fun actionGlobalScanDriversInsuranceFragment() =
            RegistrationNavGraphDirections.actionGlobalScanDriversInsuranceFragment()

        fun actionGlobalScanDriversLicenseFragment() =
            RegistrationNavGraphDirections.actionGlobalScanDriversLicenseFragment()

        fun actionGlobalSpinner() = RegistrationNavGraphDirections.actionGlobalSpinner()

        fun actionGlobalTermsAndConditionsFragment() =
            RegistrationNavGraphDirections.actionGlobalTermsAndConditionsFragment()
    }
}
