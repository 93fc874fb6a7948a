/*
 * Bundles the registration configuration into one Parcelable value that Android components can
 * pass to each other.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parceling code from the constructor properties, so every property type
 * must itself be parcelable.
 */
@Parcelize
data class RegistrationData(
    var norrilinKey: String,
    val norrilinKeys: NorrilinKeys?,
    val norrilinTermsAndConditions: NorrilinTermsAndConditions,
    val passwordRequirements: List<PasswordRequirements>,
    val ssn4: Ssn4Config,
    val registrationPrompts: RegistrationPrompts?,
    val postRegistration: PostRegistration
): Parcelable
