/*
 * Pairs a DriversInsurance with a flag saying whether it is valid for the dates.
 */
package com.mivatia.clutch.rewrite.data.models

import com.mivatia.registration.ui.misc.injection.DriversInsurance

data class ExistingInsuranceDocument(
    val isValidForDates: Boolean,
    val existingInsuranceDocument: DriversInsurance
)
