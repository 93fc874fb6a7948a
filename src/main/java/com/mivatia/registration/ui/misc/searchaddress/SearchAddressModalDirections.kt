/*
 * Exposes the navigation graph's global actions from the search-address modal by forwarding each
 * call to RegistrationNavGraphDirections. The modal can therefore reach the spinner, account,
 * password, payment, charges, scanning and terms destinations without defining its own actions.
 * The private constructor means these factories can only be reached through the companion.
 */
package com.mivatia.registration.ui.misc.searchaddress

import androidx.navigation.NavDirections
import com.mivatia.registration.RegistrationNavGraphDirections
import com.mivatia.registration.data.RegistrationDataStore

class SearchAddressModalDirections private constructor() {
    companion object {
        fun actionGlobalSpinner(): NavDirections = RegistrationNavGraphDirections.actionGlobalSpinner()

        /**
         * This is the only action here that takes an argument; extraRegistrationData is passed
         * straight through to build the returned NavDirections.
         */
        fun actionGlobalRegistrationActivity(extraRegistrationData: RegistrationDataStore.ExtraRegistrationData): NavDirections = RegistrationNavGraphDirections.actionGlobalRegistrationActivity(extraRegistrationData)

        fun actionGlobalCreatePasswordFragment(): NavDirections = RegistrationNavGraphDirections.actionGlobalCreatePasswordFragment()

        fun actionGlobalCreateAccountFragment(): NavDirections = RegistrationNavGraphDirections.actionGlobalCreateAccountFragment()

        fun actionGlobalConfirmAccountFragment(): NavDirections = RegistrationNavGraphDirections.actionGlobalConfirmAccountFragment()

        fun actionGlobalTermsAndConditionsFragment(): NavDirections = RegistrationNavGraphDirections.actionGlobalTermsAndConditionsFragment()

        fun actionGlobalScanDriversInsuranceFragment(): NavDirections = RegistrationNavGraphDirections.actionGlobalScanDriversInsuranceFragment()

        fun actionGlobalScanDriversLicenseFragment(): NavDirections = RegistrationNavGraphDirections.actionGlobalScanDriversLicenseFragment()

        fun actionGlobalReviewChargesFragment(): NavDirections = RegistrationNavGraphDirections.actionGlobalReviewChargesFragment()

        fun actionGlobalEnterPaymentFragment(): NavDirections = RegistrationNavGraphDirections.actionGlobalEnterPaymentFragment()
    }
}
