/*
 * Uploads one side of an insurance document as a JPEG request body, mapping the image's front or
 * back type to the side label the API call expects.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.registration.ui.misc.injection.DriversInsurance
import com.mivatia.shared.util.compressImageToByteArray

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun ClutchServiceApiInterface.addInsuranceDocumentImage(image: DriversInsurance.Image, documentId: String?) =
    addInsuranceDocumentImage(
        documentId,
        when (image) {
            is DriversInsurance.Image.Front -> "front"
            is DriversInsurance.Image.Back -> "back"
        },
        image.bitmap.compressImageToByteArray()!!
            .toRequestBody("image/jpeg".toMediaTypeOrNull()))
