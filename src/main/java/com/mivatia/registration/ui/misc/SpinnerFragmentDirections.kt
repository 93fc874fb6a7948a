/*
 * Gives the spinner screen its navigation actions. Each function passes the call on unchanged to
 * the global action of the same name in RegistrationNavGraphDirections. The private constructor
 * means the class is reached only through these companion functions.
 */
package com.mivatia.registration.ui.misc

import com.mivatia.registration.RegistrationNavGraphDirections
import com.mivatia.registration.data.RegistrationDataStore

class SpinnerFragmentDirections private constructor() {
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
         * This is the only action that takes an argument, and the ExtraRegistrationData goes to
         * the graph action as it is, with no check made here.
         */
        fun actionGlobalRegistrationActivity(
            extraRegistrationData: RegistrationDataStore.ExtraRegistrationData
        ) = RegistrationNavGraphDirections.actionGlobalRegistrationActivity(extraRegistrationData)

        fun actionGlobalReviewChargesFragment() =
            RegistrationNavGraphDirections.actionGlobalReviewChargesFragment()

        fun actionGlobalScanDriversInsuranceFragment() =
            RegistrationNavGraphDirections.actionGlobalScanDriversInsuranceFragment()

        fun actionGlobalScanDriversLicenseFragment() =
            RegistrationNavGraphDirections.actionGlobalScanDriversLicenseFragment()

        /**
         * When called from the spinner screen, this points at the spinner destination again.
         */
        fun actionGlobalSpinner() = RegistrationNavGraphDirections.actionGlobalSpinner()

        fun actionGlobalTermsAndConditionsFragment() =
            RegistrationNavGraphDirections.actionGlobalTermsAndConditionsFragment()
    }
}
