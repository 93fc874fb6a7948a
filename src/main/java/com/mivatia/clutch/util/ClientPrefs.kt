/*
 * Enumerates client preference keys; PreferenceChangeListener is handed one whenever that value
 * changes.
 */
package com.mivatia.clutch.util

enum class ClientPrefs {
    CustomerSkin,
    DeviceId,
    PreRegistration,
    PreRegistrationId,
    PhoneVerificationId,
    PhoneNumber,
    Rooftop,
    Cookies,
    PromoCode,
    BranchDeepLinkData,
    AnonymousId,
    PhoneVerificationTimeStamp
}
