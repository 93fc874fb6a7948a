/*
 * Creates or updates the insurance document by passing the DriversInsurance object to the shared
 * clutchServiceApi.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.registration.ui.misc.injection.DriversInsurance

suspend fun createOrUpdateInsuranceDocument(insurance: DriversInsurance) =
    ClutchService.clutchServiceApi.createOrUpdateInsuranceDocument(insurance)
