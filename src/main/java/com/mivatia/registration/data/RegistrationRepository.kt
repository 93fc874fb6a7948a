/*
 * Wraps the registration network interface in suspend functions that the registration flow uses to
 * fetch addresses, terms, steps and registration data, to send card, identity-document, insurance
 * and SSN data, and to finish a registration. Each method passes one request to the injected API
 * inside either safeAwait, whose nullable result is returned as is, or safeAwaitWrapped, whose
 * ApiCall result goes back to the caller. A few methods reshape data on the way: driver step lists
 * are normalized, update and completion requests are sent as copies, and the terms list is never
 * null. One shared instance lives in the companion object until destroyInstance clears it.
 */
package com.mivatia.registration.data

import android.graphics.Bitmap

import com.mivatia.registration.data.model.NorrilinBackupMethodResult
import com.mivatia.registration.data.model.NorrilinDocument
import com.mivatia.registration.data.model.BillingAddress
import com.mivatia.registration.data.model.BookingRegistrationData
import com.mivatia.registration.data.model.CardEntryAttempt
import com.mivatia.registration.data.model.CreateBackupMethodScan
import com.mivatia.registration.data.model.DriverRegistrationSteps
import com.mivatia.registration.data.model.IntermediateStripeToken
import com.mivatia.registration.data.model.OdrBookingRegistrationData
import com.mivatia.registration.data.model.PasswordStrengthRequest
import com.mivatia.registration.data.model.PasswordStrengthResponse
import com.mivatia.registration.data.model.RegistrationComplete
import com.mivatia.registration.data.model.RegistrationConfirmation
import com.mivatia.registration.data.model.RegistrationData
import com.mivatia.registration.data.model.RegistrationModel
import com.mivatia.registration.data.model.RegistrationStep
import com.mivatia.registration.data.model.RooftopBookingAddress
import com.mivatia.registration.data.model.SingleVinBookingRegistrationData
import com.mivatia.registration.data.model.Ssn4LastFour
import com.mivatia.registration.data.model.Term
import com.mivatia.registration.data.model.ValidAddress
import com.mivatia.registration.network.RegistrationApiInterface
import com.mivatia.registration.network.safeAwait
import com.mivatia.registration.network.safeAwaitWrapped
import com.mivatia.registration.ui.misc.injection.DriversInsurance
import com.mivatia.shared.data.ApiCall
import com.mivatia.shared.util.extensions.asRequestBody
import com.stripe.android.model.SetupIntent

import okhttp3.RequestBody

/**
 * Holds no state of its own apart from the API it was built with, so every call reads fresh data
 * from the server.
 */
class RegistrationRepository(private val registrationApi: RegistrationApiInterface) {
    suspend fun getHomeAddressesLoggedIn(
    ): ApiCall<RooftopBookingAddress> =
        safeAwaitWrapped { registrationApi.getHomeAddressesLoggedIn() }

    /**
     * The product type is passed through unchanged and may be null.
     */
    suspend fun getHomeAddressesNotLoggedIn(
        productType: ProductType?
    ): ApiCall<RooftopBookingAddress> =
        safeAwaitWrapped { registrationApi.getHomeAddressesNotLoggedIn(productType) }

    suspend fun checkAddressValid(
        productType: ProductType?,
        address: BillingAddress?
    ): ApiCall<ValidAddress> =
        safeAwaitWrapped { registrationApi.checkAddressValid(productType, address) }

    /**
     * The result is typed as Any, so callers can only use the ApiCall wrapper itself and not a
     * typed body.
     */
    suspend fun checkHomeAddressValid(
        registrationId: String?,
        driverType: String?,
        address: BillingAddress?
    ): ApiCall<Any> =
        safeAwaitWrapped {
            registrationApi.checkHomeAddressValid(registrationId, driverType, address)
        }

    /**
     * The safe call on key means a null response from safeAwait gives a null key rather than an
     * exception.
     */
    suspend fun getStripePublicKey(): String? = safeAwait { registrationApi.getStripePublicKey() }?.key

    suspend fun checkPasswordStrength(password: String): PasswordStrengthResponse? =
        safeAwait { registrationApi.checkPasswordStrength(PasswordStrengthRequest(password)) }

    suspend fun createRegistration(registrationRequest: RegistrationModel?): RegistrationModel? {
        return safeAwait { registrationApi.createRegistration(registrationRequest) }
    }

    // The request is sent as a copy with its first property cleared.
    suspend fun updateRegistrationStep(
        registrationId: String?,
        registrationRequest: RegistrationModel?
    ): RegistrationModel? {
        // If registrationRequest is null, no copy is made and null is sent as the request body.
        return safeAwait { registrationApi.updateRegistrationStep(registrationId, registrationRequest?.copy(null)) }
    }

    suspend fun getTermsAndConditions(
        rooftopId: String?,
        product: ProductType?,
        primaryDriverOnly: Boolean?,
        secondaryDriverOnly: Boolean?
    ): List<Term> {
        // orEmpty turns a null result into an empty list, so callers never have to handle a null
        // terms list.
        return safeAwait { registrationApi.getTermsAndConditions(rooftopId, product, primaryDriverOnly, secondaryDriverOnly) }.orEmpty()
    }

    suspend fun getRegistrationStripeSetupIntent(registrationId: String?): SetupIntent? {
        return safeAwait { registrationApi.getRegistrationStripeSetupIntent(registrationId) }
    }

    /**
     * The response is discarded and nothing is returned, so callers cannot tell whether the log
     * entry was stored.
     */
    suspend fun logCardEntryAttempt(message: String?, registrationId: String?) {
        safeAwait { registrationApi.logCardEntryAttempt(CardEntryAttempt(message, registrationId)) }
    }

    suspend fun sendStripeToken(
        stripeToken: String,
        cardholderName: String?,
        emailAddress: String?,
        registrationId: String?
    ): ApiCall<IntermediateStripeToken> {
        // The rooftop id is read from RegistrationDataStore when the request is built, not when
        // the repository is created, so it reflects the value stored at the time of the call.
        return safeAwaitWrapped {
            registrationApi.sendStripeToken(
                IntermediateStripeToken(
                    token = stripeToken,
                    customerName = cardholderName,
                    customerEmail = emailAddress,
                    registrationId = registrationId,
                    rooftopId = RegistrationDataStore.Auth.rooftopId.value
                )
            )
        }
    }

    suspend fun uploadPreRegistrationBooking(
        registrationId: String?,
        productType: ProductType?,
        bookingRegistrationData: BookingRegistrationData?
    ): ApiCall<Any> {
        return safeAwaitWrapped {
            // Picks the endpoint by the runtime subtype of the booking data. For null or any other
            // subtype, no request is sent and the block yields ApiCall(false, null, null).
            when (bookingRegistrationData) {
                is SingleVinBookingRegistrationData -> {
                    registrationApi.uploadSingleVinPreRegistrationBooking(registrationId, productType, bookingRegistrationData)
                }
                is OdrBookingRegistrationData -> {
                    registrationApi.uploadOdrPreRegistrationBooking(registrationId, productType, bookingRegistrationData)
                }
                else -> ApiCall(false, null, null)
            }
        }
    }

    suspend fun getDriverRegistrationSteps(
        productType: ProductType?,
        driverType: String?
    ): DriverRegistrationSteps? {
        // The response object is changed in place below before it is returned, so callers receive
        // the normalized step lists.
        val driverSteps = safeAwait {
            registrationApi.getDriverRegistrationSteps(productType, driverType)
        }

        // Ensures CREATE_ACCOUNT appears exactly once and first, and drops REVIEW_CHARGES for
        // single-VIN subscriptions. For example, [REVIEW_CHARGES, X, CREATE_ACCOUNT] under
        // SINGLE_VIN_SUBSCRIPTION becomes [CREATE_ACCOUNT, X]. A null list becomes
        // [CREATE_ACCOUNT].
        driverSteps?.let { data ->
            val primarySteps = data.primaryDriverSteps ?: listOf()
            data.primaryDriverSteps = primarySteps
                .filterNot { productType == ProductType.SINGLE_VIN_SUBSCRIPTION && it == RegistrationStep.REVIEW_CHARGES }
                .filterNot { it == RegistrationStep.CREATE_ACCOUNT }
                .toMutableList().also { it.add(0, RegistrationStep.CREATE_ACCOUNT) }

            // The secondary driver list follows the same rules as the primary one, so a missing
            // secondary list also becomes [CREATE_ACCOUNT] rather than staying null.
            val secondarySteps = data.secondaryDriverSteps ?: listOf()
            data.secondaryDriverSteps = secondarySteps
                .filterNot { productType == ProductType.SINGLE_VIN_SUBSCRIPTION && it == RegistrationStep.REVIEW_CHARGES }
                .filterNot { it == RegistrationStep.CREATE_ACCOUNT }
                .toMutableList().also { it.add(0, RegistrationStep.CREATE_ACCOUNT) }
        }

        return driverSteps
    }

    suspend fun getRegistrationData(
        productType: ProductType?,
        rooftopId: String?
    ): RegistrationData? {
        return safeAwait { registrationApi.getRegistrationData(productType, rooftopId) }
    }

    /**
     * The same call serves both creating and updating the insurance document. Whichever happens is
     * decided by the API from the document that is passed.
     */
    suspend fun createOrUpdateInsuranceDocument(
        registrationId: String?,
        insuranceDocument: DriversInsurance
    ): DriversInsurance? {
        return safeAwait {
            registrationApi.createOrUpdateInsuranceDocument(
                registrationId, insuranceDocument
            )
        }
    }

    suspend fun getCurrentInsuranceDocument(
        registrationId: String?,
        insuranceDocumentId: String?
    ): DriversInsurance? {
        return safeAwait {
            registrationApi.getCurrentInsuranceDocument(
                registrationId,
                insuranceDocumentId
            )
        }
    }

    /**
     * documentSide is sent as given. This method does not check or map it.
     */
    suspend fun addInsuranceDocumentImage(
        registrationId: String?,
        documentId: String?,
        documentSide: String,
        image: RequestBody
    ): DriversInsurance? {
        return safeAwait {
            registrationApi.addInsuranceDocumentImage(
                registrationId, documentId, documentSide, image
            )
        }
    }

    /**
     * Starts a document from its front image. The back and selfie uploads below take a documentId
     * instead of a registrationId, so the returned document's id is needed first.
     */
    suspend fun createNorrilinDocument(
        registrationId: String?,
        frontImage: RequestBody
    ): ApiCall<NorrilinDocument> {
        return safeAwaitWrapped {
            registrationApi.createNorrilinDocument(
                registrationId,
                frontImage
            )
        }
    }

    suspend fun uploadBackImageForNorrilinDocument(
        documentId: String?,
        backImage: RequestBody
    ): ApiCall<NorrilinDocument> {
        return safeAwaitWrapped {
            registrationApi.uploadBackImageForNorrilinDocument(
                documentId,
                backImage
            )
        }
    }

    suspend fun uploadSelfieImageForNorrilinDocument(
        documentId: String?,
        selfieImage: RequestBody
    ): ApiCall<String> {
        // A fixed true flag is always sent alongside the selfie, and the result is typed as String
        // rather than a document.
        return safeAwaitWrapped {
            registrationApi.uploadSelfieImageForNorrilinDocument(
                documentId,
                true,
                selfieImage
            )
        }
    }

    suspend fun getRegistrationConfirmation(registrationId: String?): ApiCall<RegistrationConfirmation> {
        return safeAwaitWrapped {
            registrationApi.getRegistrationConfirmation(registrationId)
        }
    }

    // The request is sent as a copy with its first property cleared.
    suspend fun completeRegistration(
        registrationId: String?,
        registrationRequest: RegistrationModel?
    ): ApiCall<RegistrationComplete> {
        return safeAwaitWrapped {
            registrationApi.completeRegistration(
                registrationId,
                registrationRequest?.copy(null)
            )
        }
    }

    /**
     * Both the value and the registration id may be null and are wrapped together into one request
     * body.
     */
    suspend fun submitSsn4(ssn4: String?, registrationId: String?): ApiCall<Any> {
        return safeAwaitWrapped { registrationApi.submitSsn4(Ssn4LastFour(ssn4, registrationId)) }
    }

    /**
     * Starts a backup scan for the registration. The two upload methods below address it through a
     * resultId, which the caller must supply.
     */
    suspend fun createBackupMethodScan(registrationId: String?): ApiCall<NorrilinBackupMethodResult> {
        return safeAwaitWrapped {
            registrationApi.createBackupMethodScan(CreateBackupMethodScan(registrationId))
        }
    }

    suspend fun uploadBackupMethodImageBack(
        resultId: String?,
        image: Bitmap?
    ): ApiCall<NorrilinBackupMethodResult> {
        return safeAwaitWrapped {
            // The side is fixed to the back label here. The image is turned into a request body
            // through the asRequestBody extension before sending.
            registrationApi.uploadBackupMethodImageSide(resultId, "license-back", image.asRequestBody())
        }
    }

    suspend fun uploadBackupMethodImageFront(
        resultId: String?,
        image: Bitmap?
    ): ApiCall<NorrilinBackupMethodResult> {
        return safeAwaitWrapped {
            // Identical to the back upload except for the fixed front side label, so both sides go
            // to the same endpoint.
            registrationApi.uploadBackupMethodImageSide(
                resultId,
                "license-front",
                image.asRequestBody()
            )
        }
    }

    companion object {
        /**
         * The single cached repository, shared by every caller of getInstance.
         */
        private var instance: RegistrationRepository? = null

        /**
         * Only the first call's registrationApi is used. Later calls return the cached instance
         * and ignore their argument until destroyInstance is called.
         */
        fun getInstance(registrationApi: RegistrationApiInterface): RegistrationRepository =
            instance ?: RegistrationRepository(registrationApi).also {
                instance = it
            }

        /**
         * Clears the cache so the next getInstance builds a new repository with the API it is
         * given.
         */
        fun destroyInstance() {
            instance = null
        }
    }
}
