/*
 * Drives the insurance scanning step by sending insurance details and front or back images to the
 * repository under the inherited registration id. It also reads prefilled and prompt data from
 * RegistrationDataStore.Registration. Image uploads carry a nullable insurance document id, a side
 * name and a JPEG request body.
 */
package com.mivatia.registration.ui.registration.scandriversinsurance

import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.ui.misc.injection.DriversInsurance
import com.mivatia.registration.ui.registration.BaseRegistrationStepViewModel
import com.mivatia.shared.util.compressImageToByteArray
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class RegistrationScanDriversInsuranceViewModel : BaseRegistrationStepViewModel() {

    suspend fun createOrUpdateInsuranceDocument(insurance: DriversInsurance) =
        registrationRepository.createOrUpdateInsuranceDocument(registrationId, insurance)

    /**
     * Any throw inside, including the !! when compression yields null, is turned into a null
     * return by getOrNull, so callers get null instead of an exception.
     */
    suspend fun addInsuranceDocumentImage(insuranceDocumentId: String?, image: DriversInsurance.Image) = runCatching {
        val def = when (image) {
            is DriversInsurance.Image.Front -> "front"
            is DriversInsurance.Image.Back -> "back"
        }

        val media = image.bitmap.compressImageToByteArray()!!.toRequestBody("image/jpeg".toMediaTypeOrNull())

        registrationRepository.addInsuranceDocumentImage(registrationId, insuranceDocumentId, def, media)
    }.getOrNull()

    /**
     * This makes no request and returns null when no prefill model is loaded or when that model
     * has no insuranceDocumentId.
     */
    suspend fun getCurrentInsuranceDocument() =
        RegistrationDataStore.Registration.prefillRegistrationModel.value?.let {
            it.insuranceDocumentId?.let { insuranceDocumentId ->
                registrationRepository.getCurrentInsuranceDocument(registrationId, insuranceDocumentId)
            }
        }

    /**
     * Returns null when no registration data is loaded or when either prompt level is missing.
     */
    fun getScanDriversInsurancePrompt() = RegistrationDataStore.Registration.registrationData.value?.let {
        it.registrationPrompts?.scanDriversInsurance?.capture
    }
}
