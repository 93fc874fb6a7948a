/*
 * Builds a multipart booking-template update: the raw image bytes become a request body, and the
 * name becomes a form field called name.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.registration.data.ProductType
import com.mivatia.shared.util.extensions.asRequestBody

import okhttp3.MultipartBody

internal suspend fun ClutchServiceApiInterface.updateBookingTemplate(
    type: ProductType?,
    bookingTemplateId: String,
    bookingTemplateImage: ByteArray,
    bookingTemplateName: String
) = updateBookingTemplate(
    product = type,
    bookingTemplateId = bookingTemplateId,
    image = bookingTemplateImage.asRequestBody(),
    request = MultipartBody.Part.createFormData("name", bookingTemplateName)
)
