/*
 * Deletes a booking template, identified by product type and template id, through the shared
 * clutchServiceApi.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.registration.data.ProductType

suspend fun deleteBookingTemplate(productType: ProductType, templateId: String) =
    ClutchService.clutchServiceApi.deleteBookingTemplate(productType, templateId)
