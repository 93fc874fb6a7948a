/*
 * Groups, in a companion object, factories for navigation actions usable from the registration
 * activity, each delegating to the matching RegistrationNavGraphDirections factory. Callers pass
 * the returned NavDirections to a navigation controller to move to that destination.
 */
package com.mivatia.registration.ui.registration

import androidx.navigation.NavDirections
import com.mivatia.registration.RegistrationNavGraphDirections
import com.mivatia.registration.data.RegistrationDataStore.ExtraRegistrationData

/**
 * The private constructor means the class is never instantiated; only the companion functions are
 * used.
 */
class RegistrationActivityDirections private constructor() {
    companion object {
        /**
         * Each zero-argument factory returns the graph's directions for that action unchanged,
         * with no arguments attached.
         */
        fun actionGlobalTermsAndConditionsFragment(): NavDirections = RegistrationNavGraphDirections.actionGlobalTermsAndConditionsFragment()

        fun actionGlobalConfirmAccountFragment(): NavDirections = RegistrationNavGraphDirections.actionGlobalConfirmAccountFragment()

        fun actionGlobalCreateAccountFragment(): NavDirections = RegistrationNavGraphDirections.actionGlobalCreateAccountFragment()

        fun actionGlobalCreatePasswordFragment(): NavDirections = RegistrationNavGraphDirections.actionGlobalCreatePasswordFragment()

        fun actionGlobalEnterPaymentFragment(): NavDirections = RegistrationNavGraphDirections.actionGlobalEnterPaymentFragment()

        fun actionGlobalScanDriversInsuranceFragment(): NavDirections = RegistrationNavGraphDirections.actionGlobalScanDriversInsuranceFragment()

        fun actionGlobalReviewChargesFragment(): NavDirections = RegistrationNavGraphDirections.actionGlobalReviewChargesFragment()

        fun actionGlobalScanDriversLicenseFragment(): NavDirections = RegistrationNavGraphDirections.actionGlobalScanDriversLicenseFragment()

        fun actionGlobalSpinner(): NavDirections = RegistrationNavGraphDirections.actionGlobalSpinner()

        /**
         * This is the only factory that takes an argument; it forwards extraRegistrationData
         * unchanged to the graph-level factory.
         */
        fun actionGlobalRegistrationActivity(extraRegistrationData: ExtraRegistrationData):
                NavDirections = RegistrationNavGraphDirections.actionGlobalRegistrationActivity(extraRegistrationData)
    }
}
