/*
 * Lists the ten registration steps, in declaration order from phone entry to submission.
 */
package com.mivatia.registration.util.extensions

enum class IntercomRegistrationStep {
    RegisterPhoneEmail,
    RegisterVerifyPhone,
    RegisterPassword,
    RegisterLicense,
    RegisterInsurance,
    RegisterConfirm,
    RegisterPlanSelect,
    RegisterPayment,
    RegisterTerms,
    RegisterSubmitApplication
}
