/*
 * Declares the Retrofit endpoints for driver registration: address lookup and validation,
 * creating, updating and completing a registration, product configuration and terms, Stripe card
 * setup, password strength, identity document and selfie uploads, pre-booking and insurance
 * documents. Every method is a suspend function, so it must be called from a coroutine, and each
 * wraps its decoded response in ApiCall. Nullable @Path arguments compile, but Retrofit rejects a
 * null path value at call time. A null @Query argument simply leaves that parameter out of the
 * URL.
 */
package com.mivatia.registration.network

import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.model.NorrilinBackupMethodResult
import com.mivatia.registration.data.model.NorrilinDocument
import com.mivatia.registration.data.model.BillingAddress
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
import com.mivatia.registration.data.model.RooftopBookingAddress
import com.mivatia.registration.data.model.SingleVinBookingRegistrationData
import com.mivatia.registration.data.model.Ssn4LastFour
import com.mivatia.registration.data.model.StripePublicKey
import com.mivatia.registration.data.model.Term
import com.mivatia.registration.data.model.ValidAddress
import com.mivatia.registration.ui.misc.injection.DriversInsurance
import com.mivatia.shared.data.ApiCall
import com.stripe.android.model.SetupIntent
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface RegistrationApiInterface {

    /**
     * productType fills a path segment, so it must be non-null when called even though the type
     * allows null.
     */
    @GET("driver/app/products/{productType}/booking-addresses")
    suspend fun getHomeAddressesNotLoggedIn(@Path("productType") productType: ProductType?) : ApiCall<RooftopBookingAddress>

    /**
     * Takes no arguments, so the request names no product or driver; only the path differs from
     * the call above.
     */
    @GET("driver/app/drivers/booking-addresses")
    suspend fun getHomeAddressesLoggedIn() : ApiCall<RooftopBookingAddress>

    /**
     * Posts the address as the request body and returns the server's ValidAddress result for that
     * product.
     */
    @POST("driver/app/products/{productType}/validate-address")
    suspend fun checkAddressValid(@Path("productType") productType: ProductType?, @Body body: BillingAddress?) : ApiCall<ValidAddress>

    /**
     * driverType is added to the query string only when non-null; the response is typed Any, so
     * there is no specific model to read.
     */
    @POST("driver/registration/registrations/{registrationId}/validate-home-address")
    suspend fun checkHomeAddressValid(@Path("registrationId") registrationId: String?, @Query("driverType") driverType: String?, @Body body: BillingAddress?) : ApiCall<Any>

    /**
     * PUT sends the whole RegistrationModel for that id and returns the server's resulting copy.
     */
    @PUT("driver/registration/registrations/{registrationId}")
    suspend fun updateRegistrationStep(@Path("registrationId") registrationId: String?, @Body body: RegistrationModel?) : ApiCall<RegistrationModel>

    @GET("driver/registration/registrations/{registrationId}/confirmation")
    suspend fun getRegistrationConfirmation(@Path("registrationId") registrationId: String?) : ApiCall<RegistrationConfirmation>

    /**
     * POST with no id in the path; the returned model is the server's record of the new
     * registration.
     */
    @POST("driver/registration/registrations")
    suspend fun createRegistration(@Body body: RegistrationModel?) : ApiCall<RegistrationModel>

    /**
     * rooftopId is optional: when null the query parameter is left out of the URL.
     */
    @GET("driver/registration/configurations/products/{productType}/data")
    suspend fun getRegistrationData(@Path("productType") productType: ProductType?, @Query("rooftopId") rooftopId: String?) : ApiCall<RegistrationData>

    @GET("driver/registration/configurations/products/{productType}")
    suspend fun getDriverRegistrationSteps(@Path("productType") productType: ProductType?, @Query("driverType") driverType: String?) : ApiCall<DriverRegistrationSteps>

    /**
     * Completion posts the full model again, not just the id.
     */
    @POST("driver/registration/registrations/{registrationId}/complete")
    suspend fun completeRegistration(@Path("registrationId") registrationId: String?, @Body body: RegistrationModel?) : ApiCall<RegistrationComplete>

    /**
     * Both path segments are required; each Boolean filter is sent only when non-null, so
     * primaryDriverOnly = true with secondaryDriverOnly = null sends just primaryDriverOnly=true.
     */
    @GET("driver/driver-documents/agreements/rooftops/{rooftopId}/products/{product}/documents")
    suspend fun getTermsAndConditions(@Path("rooftopId") rooftopId: String?, @Path("product") product: ProductType?, @Query("primaryDriverOnly") primaryDriverOnly: Boolean?, @Query("secondaryDriverOnly") secondaryDriverOnly: Boolean?) : ApiCall<List<Term>>

    @GET("driver/stripe/public-key")
    suspend fun getStripePublicKey() : ApiCall<StripePublicKey>

    /**
     * POST with no body; the response is decoded straight into Stripe's SetupIntent model.
     */
    @POST("driver/registration/registrations/{registrationId}/stripe-setup-intent")
    suspend fun getRegistrationStripeSetupIntent(@Path("registrationId") registrationId: String?) : ApiCall<SetupIntent>

    @POST("driver/stripe/tokens")
    suspend fun sendStripeToken(@Body body: IntermediateStripeToken) : ApiCall<IntermediateStripeToken>

    @POST("driver/auth/public/check-strength")
    suspend fun checkPasswordStrength(@Body body: PasswordStrengthRequest) : ApiCall<PasswordStrengthResponse>

    /**
     * The body is a raw RequestBody, sent as is with its own content type, while registrationId
     * goes in the query string.
     */
    @POST("driver/norrilin/documents")
    suspend fun createNorrilinDocument(@Query("registrationId") registrationId: String?, @Body body: RequestBody) : ApiCall<NorrilinDocument>

    /**
     * side=Back is fixed in the path, so this method can upload only the back image.
     */
    @POST("driver/norrilin/documents/{documentId}/images?side=Back")
    suspend fun uploadBackImageForNorrilinDocument(@Path("documentId") documentId: String?, @Body body: RequestBody) : ApiCall<NorrilinDocument>

    @POST("driver/norrilin/scans")
    suspend fun createBackupMethodScan(@Body createBackupMethodScan: CreateBackupMethodScan) : ApiCall<NorrilinBackupMethodResult>

    @Multipart
    @POST("driver/norrilin/scans/{resultId}/images/{licenseFrontOrBack}")
    suspend fun uploadBackupMethodImageSide(@Path("resultId") resultId: String?, @Path("licenseFrontOrBack") licenseFrontOrBack: String?, @Part imageFile: MultipartBody.Part?) : ApiCall<NorrilinBackupMethodResult>

    /**
     * livelinessResult is non-nullable, so it is always sent as true or false; the response
     * decodes as a String.
     */
    @POST("driver/norrilin/face-match")
    suspend fun uploadSelfieImageForNorrilinDocument(@Query("documentId") norrilinDocumentId: String?, @Query("livelinessResult") livelinessResult: Boolean, @Body body: RequestBody) : ApiCall<String>

    /**
     * Shares its endpoint with the next method, and only the body type differs, so the method the
     * caller picks decides the body's shape.
     */
    @POST("driver/registration/registrations/{registrationId}/products/{productType}/pre-booking")
    suspend fun uploadSingleVinPreRegistrationBooking(@Path("registrationId") registrationId: String?, @Path("productType") productType: ProductType?, @Body body: SingleVinBookingRegistrationData) : ApiCall<Any>

    @POST("driver/registration/registrations/{registrationId}/products/{productType}/pre-booking")
    suspend fun uploadOdrPreRegistrationBooking(@Path("registrationId") registrationId: String?, @Path("productType") productType: ProductType?, @Body body: OdrBookingRegistrationData) : ApiCall<Any>

    /**
     * The Unit type argument means no response model is expected.
     */
    @POST("driver/stripe/card-entry-attempts")
    suspend fun logCardEntryAttempt(@Body cardEntryAttempt: CardEntryAttempt) : ApiCall<Unit>

    /**
     * Posts the Ssn4LastFour model as the body; the result is typed Any.
     */
    @POST("driver/driver-documents/ssn4/save")
    suspend fun submitSsn4(@Body ssn4: Ssn4LastFour) : ApiCall<Any>

    /**
     * existingDocumentId fills the insuranceDocumentId segment, because the Kotlin name differs
     * from the path name.
     */
    @GET("driver/registration-documents/registrations/{registrationId}/insurance-documents/{insuranceDocumentId}")
    suspend fun getCurrentInsuranceDocument(@Path("registrationId") registrationId: String?, @Path("insuranceDocumentId") existingDocumentId: String?): ApiCall<DriversInsurance>

    /**
     * documentSide is a non-null String, so a side is always given; the image goes as a raw
     * RequestBody.
     */
    @POST("driver/registration-documents/registrations/{registrationId}/insurance-documents/{documentId}/images/{documentSide}")
    suspend fun addInsuranceDocumentImage(@Path("registrationId") registrationId: String?, @Path("documentId") documentId: String?, @Path("documentSide") documentSide: String, @Body body: RequestBody): ApiCall<DriversInsurance>

    /**
     * One POST serves both creating and updating, so the full DriversInsurance is sent each time.
     */
    @POST("driver/registration-documents/registrations/{registrationId}/insurance-documents")
    suspend fun createOrUpdateInsuranceDocument(@Path("registrationId") registrationId: String?, @Body body: DriversInsurance): ApiCall<DriversInsurance>

}
