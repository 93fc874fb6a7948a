/*
 * Runs the driver's-license scan step of registration. It holds the captured front, back and
 * selfie bitmaps and uploads each one as a JPEG request body. Uploading the front creates the
 * document, and the back and selfie uploads refer to its id, so the front has to succeed first.
 * Each new document fills blank name and address fields in the shared prefill model. The
 * failed-attempt count is mirrored into RegistrationDataStore and enables the backup method once
 * it reaches the limit.
 */
package com.mivatia.registration.ui.registration.scandriverslicense

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.data.model.NorrilinDocument
import com.mivatia.registration.network.safeAwaitWrapped
import com.mivatia.registration.ui.registration.BaseRegistrationStepViewModel
import com.mivatia.shared.data.ApiCall
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.util.compressImageToByteArray
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.orElse
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.rangeTo
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class ScanDriversLicenseViewModel(
) : BaseRegistrationStepViewModel() {

    companion object {
        /**
         * The setter of numberOfFailedAttempts compares against this with >=, so the third
         * recorded failure turns the backup method on.
         */
        const val MAX_NUMBER_OF_TRIES_BEFORE_BACKUP_METHOD = 3
    }

    //True if already completed for the current registration
    val norrilinWasPreviouslyCompletedForRegistrationId = registrationId.isNotNullOrEmpty() && RegistrationDataStore.Registration.norrilinDoneForRegistrationId.value == registrationId

    var licenseBackImage: Bitmap? = null
    var licenseFrontImage: Bitmap? = null
    var selfieImage: Bitmap? = null
    var norrilinDocument: NorrilinDocument? = null
        set(value) {
            field = value

            // Values already in the prefill model win; document fields are used only where the
            // prefill field is null. If no prefill model exists yet, the copy expression itself is
            // null.
            RegistrationDataStore.Registration.prefillRegistrationModel += RegistrationDataStore.Registration.prefillRegistrationModel.value?.copy(
                firstName = RegistrationDataStore.Registration.prefillRegistrationModel.value?.firstName
                    ?: value?.documentData?.firstName,
                lastName = RegistrationDataStore.Registration.prefillRegistrationModel.value?.lastName
                    ?: value?.documentData?.lastName,
                homeAddress = RegistrationDataStore.Registration.prefillRegistrationModel.value?.homeAddress
                    ?: value?.documentData?.documentAddress
            )
        }
    var backupMethodEnabled = MutableLiveData(false)
    /**
     * The setter writes every value back to the store, so the count survives this view model.
     */
    var numberOfFailedAttempts: Int = 0
        set(value) {
            field = value
            RegistrationDataStore.Registration.norrilinNumberOfAttempts += value
            // The setter only ever sets backupMethodEnabled to true; lowering the count does not
            // turn it off again.
            if (value >= MAX_NUMBER_OF_TRIES_BEFORE_BACKUP_METHOD) {
                backupMethodEnabled += true
            }
        }

    val scanDriversLicensePrompt = RegistrationDataStore.Registration.registrationData.rangeTo {
        it?.registrationPrompts?.scanDriversLicense?.scan
    }

    val licenseTerms = RegistrationDataStore.Registration.registrationData.rangeTo {
        it?.norrilinTermsAndConditions?.description
    }

    /**
     * Starts true when the scan was already completed for this registration id.
     */
    val standardMethodIsComplete = MutableLiveData(norrilinWasPreviouslyCompletedForRegistrationId)

    init {
        // Assigning through the setter makes a restored count re-run the limit check. For example,
        // a stored 3 enables the backup method immediately.
        numberOfFailedAttempts = RegistrationDataStore.Registration.norrilinNumberOfAttempts.value.orElse(0)
    }

    /**
     * Returns null when compression yields no bytes. Otherwise it returns the result of the part's
     * API call.
     */
    suspend fun uploadDocumentPart(part: DocumentPart): ApiCall<*>? {
        val image = when (part) {
            DocumentPart.Front -> licenseFrontImage
            DocumentPart.Back -> licenseBackImage
            DocumentPart.Selfie -> selfieImage
        }
        return image.compressImageToByteArray()?.let { byteArray ->
            val request = byteArray.toRequestBody("image/jpeg".toMediaTypeOrNull())
            when (part) {
                // A successful response replaces norrilinDocument, which runs its setter and fills
                // the prefill model.
                DocumentPart.Front -> safeAwaitWrapped { registrationRepository.createNorrilinDocument(registrationId, request) }.onSuccess { response ->
                    response?.let {
                        norrilinDocument = it
                    }
                }
                // Sends the id of the document created by the front upload, or null if that upload
                // has not succeeded.
                DocumentPart.Back -> safeAwaitWrapped { registrationRepository.uploadBackImageForNorrilinDocument(norrilinDocument?.id, request) }.onSuccess { response ->
                    response?.let {
                        norrilinDocument = it
                    }
                }
                // The selfie response does not replace norrilinDocument.
                DocumentPart.Selfie -> registrationRepository.uploadSelfieImageForNorrilinDocument(norrilinDocument?.id, request)
            }
        }
    }
}
