/*
 * Exposes the registration graph's global navigation actions under this screen's name, so callers
 * can write ReviewChargesFragmentDirections.actionGlobalX() instead of going through
 * RegistrationNavGraphDirections. Each function forwards its arguments unchanged and returns
 * whatever that object returns, and no state is kept.
 */
package com.mivatia.registration.ui.registration.reviewcharges

import com.mivatia.registration.RegistrationNavGraphDirections
import com.mivatia.registration.data.RegistrationDataStore

/**
 * The private constructor blocks instances, so every action is reached through the companion
 * object.
 */
class ReviewChargesFragmentDirections private constructor() {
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
         * This is the only action here that takes an argument, and the ExtraRegistrationData value
         * is handed straight through.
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
