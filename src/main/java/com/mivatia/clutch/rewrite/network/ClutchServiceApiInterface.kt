/*
 * Declares the HTTP endpoints the app's driver-facing screens call, as a Retrofit interface whose
 * implementation Retrofit generates at runtime from the annotations. Each method is a suspend
 * function. Its annotation gives the verb and a relative path. @Path values fill the braces,
 * @Query values are appended to the URL, and @Body or @Part values become the request body through
 * whatever converter the Retrofit instance was built with. Paths have no leading slash, so they
 * resolve under the base URL's path rather than replacing it. Each reply is wrapped in ApiCall
 * with the model type it is parsed into.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.rewrite.data.models.AccountInformation
import com.mivatia.clutch.rewrite.data.models.AddressAvailability
import com.mivatia.clutch.rewrite.data.models.BenefitCodes
import com.mivatia.clutch.rewrite.data.models.BookingRating
import com.mivatia.clutch.rewrite.data.models.BookingTemplate
import com.mivatia.clutch.rewrite.data.models.Card
import com.mivatia.clutch.rewrite.data.models.ChargesSummaryWrapper
import com.mivatia.clutch.rewrite.data.models.CheckAddressAvailability
import com.mivatia.clutch.rewrite.data.models.CodeGeneratedRequest
import com.mivatia.clutch.rewrite.data.models.CodeGeneratedResponse
import com.mivatia.clutch.rewrite.data.models.CustomerSkin
import com.mivatia.clutch.rewrite.data.models.EstimateCharges
import com.mivatia.clutch.rewrite.data.models.ExistingInsuranceDocument
import com.mivatia.clutch.rewrite.data.models.FilteredResults
import com.mivatia.clutch.rewrite.data.models.Incident
import com.mivatia.clutch.rewrite.data.models.LandingPageData
import com.mivatia.clutch.rewrite.data.models.LastSurveyResponse
import com.mivatia.clutch.rewrite.data.models.LogInCredentials
import com.mivatia.clutch.rewrite.data.models.MinAppVersion
import com.mivatia.clutch.rewrite.data.models.MvsBooking
import com.mivatia.clutch.rewrite.data.models.OdrBooking
import com.mivatia.clutch.rewrite.data.models.OdrCatalogResult
import com.mivatia.clutch.rewrite.data.models.OdrProductDetails
import com.mivatia.clutch.rewrite.data.models.OldAccountInformationWithOnlyUpgradeCredits
import com.mivatia.clutch.rewrite.data.models.OnLoggedInUserInfo
import com.mivatia.clutch.rewrite.data.models.OutOfAreaNewsSignup
import com.mivatia.clutch.rewrite.data.models.PastBooking
import com.mivatia.clutch.rewrite.data.models.PreRegistration
import com.mivatia.clutch.rewrite.data.models.ReferralContact
import com.mivatia.clutch.rewrite.data.models.ReferralPackage
import com.mivatia.clutch.rewrite.data.models.Rooftop
import com.mivatia.clutch.rewrite.data.models.SimpleRules
import com.mivatia.clutch.rewrite.data.models.SingleVinCatalogResult
import com.mivatia.clutch.rewrite.data.models.SingleVinDetails
import com.mivatia.clutch.rewrite.data.models.SubscriptionDetails
import com.mivatia.clutch.rewrite.data.models.Survey
import com.mivatia.clutch.rewrite.data.models.SurveyResponse
import com.mivatia.clutch.rewrite.data.models.SvsBooking
import com.mivatia.clutch.rewrite.data.models.UpgradeOption
import com.mivatia.clutch.rewrite.data.models.UploadDocumentScreenInfo
import com.mivatia.clutch.rewrite.data.models.Valid
import com.mivatia.clutch.rewrite.data.models.ValidBookingTimes
import com.mivatia.clutch.rewrite.data.models.ValidBookingTimesSearch
import com.mivatia.clutch.rewrite.data.models.ValidateBenefitCodes
import com.mivatia.clutch.rewrite.data.models.VehicleInterestForm
import com.mivatia.clutch.rewrite.data.models.VehicleInterestFormPrompt
import com.mivatia.clutch.rewrite.data.models.VehiclePriceMatrix
import com.mivatia.clutch.rewrite.data.models.VerifyCodeRequest
import com.mivatia.clutch.rewrite.data.models.VerifyCodeResponse
import com.mivatia.clutch.rewrite.data.models.YourGarageVehicle
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.model.BookingAddress
import com.mivatia.registration.data.model.OdrBookingRegistrationData
import com.mivatia.registration.data.model.PasswordStrengthRequest
import com.mivatia.registration.data.model.PasswordStrengthResponse
import com.mivatia.registration.data.model.PriceTiersAndAppliedDiscount
import com.mivatia.registration.data.model.RooftopBookingAddress
import com.mivatia.registration.data.model.SingleVinBookingRegistrationData
import com.mivatia.registration.data.model.StripePublicKey
import com.mivatia.registration.ui.misc.injection.DriversInsurance
import com.mivatia.shared.data.ApiCall
import com.stripe.android.model.SetupIntent

import kotlin.Pair

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ClutchServiceApiInterface {
    @POST("driver/app/drivers/account-agreements")
    @JvmSuppressWildcards
    suspend fun agreeToDocuments(@Body agreeToTermsForm:Pair<String,List<String>>): ApiCall<Any>

    @POST("driver/app/drivers/rules-agreement")
    @JvmSuppressWildcards
    suspend fun agreeToRules(@Body agreeToRulesForm:Pair<String,List<String>>): ApiCall<Any>

    /**
     * All three query values are nullable, and any that is null is omitted. For example, platform
     * "android" with appId and version null sends only platform=android.
     */
    @GET("driver/app/check-app-version")
    suspend fun checkAppVersion(
        @Query("platform") platform: String?,
        @Query("appId") appId: String?,
        @Query("version") version: Int?
    ): ApiCall<MinAppVersion>

    @POST("driver/auth/public/check-strength")
    suspend fun checkPasswordStrength(@Body passwordStrength: PasswordStrengthRequest) : ApiCall<PasswordStrengthResponse>

    @POST("driver/utilities/referrals/contacts")
    @JvmSuppressWildcards
    suspend fun contactReferred(@Body referralContactVerification:Pair<String, List<ReferralContact?>>): ApiCall<Any>


    @GET("driver/registration/customer-country-codes")
    suspend fun customerCountryCodes(): ApiCall<List<String>>

    @POST("driver/registration/registrations/generate-new-code")
    suspend fun generateNewCodeToPhoneNumber(@Body newGenerateCodeVerification: CodeGeneratedRequest) : ApiCall<CodeGeneratedResponse>

    @GET("driver/app/drivers/account-information")
    suspend fun getAccountInfo() : ApiCall<AccountInformation>

    /**
     * Reads a different account-information path, under service/v2, than getAccountInfo. It parses
     * the reply into a model that keeps only upgrade credits.
     */
    @GET("service/v2/account-information")
    suspend fun getAccountUpgradeCredits(): ApiCall<OldAccountInformationWithOnlyUpgradeCredits>

    @GET("driver/app/skin")
    suspend fun getCustomerSkin(): ApiCall<CustomerSkin>

    @GET("driver/app/landing-page")
    suspend fun getLandingPageData(): ApiCall<LandingPageData>

    @GET("driver/app/drivers/last-onboarding-survey-result")
    suspend fun getLastSurveyResponse() : ApiCall<LastSurveyResponse>

    @GET("driver/app/drivers/rooftops")
    suspend fun getRooftopsForDriverAccount(): ApiCall<List<Rooftop>>

    @GET("driver/app/drivers/rules")
    suspend fun getSimpleRules(): ApiCall<SimpleRules>

    /**
     * Unlike getRooftopsForDriverAccount, which takes no arguments, this looks rooftops up by
     * postal code. The parameter is non-null, so the query value is always sent.
     */
    @GET("driver/app/rooftops")
    suspend fun getRooftopsFromZipCode(
        @Query("postalCode")
        postalCode:String
    ): ApiCall<List<Rooftop>>

    /**
     * rooftopId fills one path segment and is URL-encoded, so a slash in it stays inside that
     * segment instead of adding a level.
     */
    @GET("driver/app/rooftops/{rooftopId}")
    suspend fun getRooftopById(@Path("rooftopId") rooftopId : String?): ApiCall<Rooftop>

    /**
     * productType is turned into its string form for the path. Each of the four query filters is
     * dropped when null, so with only rooftopId "r1" set the request becomes
     * .../price-tiers?rooftopId=r1.
     */
    @GET("driver/registration/configurations/products/{productType}/price-tiers")
    suspend fun getPriceTiersAndAppliedDiscounts(
        @Path("productType") productType:ProductType?,
        @Query("rooftopId") rooftopId:String?,
        @Query("promoCode") promoCode:String?,
        @Query("referralId") referralId:String?,
        @Query("discountPackageId") discountPackageId:String?,
    ): ApiCall<PriceTiersAndAppliedDiscount>




    /**
     * The URL orders its placeholders productType, listingsOrPlans, planId, while the parameters
     * come in another order. Binding is by name, so a ProductType whose string form is RENTAL,
     * planOrListing "plans" and planId "p9" yield
     * driver/app/products/RENTAL/plans/p9/estimate-charges, with start and end appended as query
     * values. The caller supplies the literal listings-or-plans segment.
     */
    @POST("driver/app/products/{productType}/{listingsOrPlans}/{planId}/estimate-charges")
    @JvmSuppressWildcards
    suspend fun getProductPlanEstimatedCharges(
        @Path("productType")
        productType:ProductType,

        @Path("planId")
        planId:String,

        @Path("listingsOrPlans")
        planOrListing:String,

        @Query("start")
        start:String,

        @Query("end")
        end:String,

        @Body
        estimateCharges:EstimateCharges
    ):ApiCall<ChargesSummaryWrapper>


    @POST("driver/app/drivers/login")
    suspend fun login(@Body logInCredentials:LogInCredentials): ApiCall<OnLoggedInUserInfo>

    /**
     * Declared as POST with no body parameter, so Retrofit sends an empty request body. The same
     * holds for getDriverStripeSetupIntent.
     */
    @POST("driver/app/drivers/logout")
    suspend fun logout(): ApiCall<Any>

    @POST("driver/registration/out-of-area-news")
    suspend fun partnerNewsSignup(
        @Body signUpForUpdates:Array<Pair<String,String?>>
    ): ApiCall<OutOfAreaNewsSignup>

    @POST("driver/auth/public/v2/password-reset-email")
    suspend fun requestPasswordReset(@Body passwordReset: Pair<String,String?>): ApiCall<Any>

    @POST("driver/auth/public/v2/password-reset")
    suspend fun setNewPassword(@Body resetPassword: Array<Pair<String,String?>>): ApiCall<Any>

    /**
     * Both dates are optional, and passing null for either drops that bound from the query string.
     */
    @GET("driver/app/drivers/bookings/insurance-status")
    suspend fun checkInsuranceStatus(
        @Query("start") start:String?,
        @Query("end") end:String?
    ): ApiCall<ExistingInsuranceDocument>




    @POST("driver/app/incidents")
    suspend fun submitMishap(
        @Body
        incident: Incident
    ):ApiCall<Incident>

    /**
     * The image goes as a raw RequestBody rather than multipart, so the caller sets its media
     * type. It targets the images sub-path of the incident named by incidentId, in the same
     * incidents collection submitMishap posts to.
     */
    @POST("driver/app/incidents/{incidentId}/images")
    suspend fun submitMishapImage(
        @Path("incidentId") incidentId:String,
        @Body image: RequestBody
    ): ApiCall<Incident>


    /**
     * One of two service/v2 paths in this interface, alongside getAccountUpgradeCredits. Both
     * bookingId and the rating body are nullable in the signature, but the path still needs a
     * bookingId.
     */
    @POST("service/v2/upsert-member-vehicle-possession-rating/{bookingId}")
    suspend fun submitRating(
        @Path("bookingId") bookingId:String?,
        @Body rating: BookingRating?
    ):ApiCall<Any>

    /**
     * Posts to the same onboarding-survey-config path that getSurvey reads with GET. The reply is
     * parsed as the last survey response rather than as a Survey.
     */
    @POST("driver/app/drivers/onboarding-survey-config")
    suspend fun submitSurvey(
        @Body surveyResponse: SurveyResponse?
    ) : ApiCall<LastSurveyResponse>

    /**
     * This delete and the multipart update below address the same template URL and differ only in
     * verb.
     */
    @DELETE("driver/app/drivers/products/{product}/booking-templates/{bookingTemplateId}")
    suspend fun deleteBookingTemplate(
        @Path("product") product: ProductType?,
        @Path("bookingTemplateId") bookingTemplateId:String?,
    ):ApiCall<Any>

    @Multipart
    @PUT("driver/app/drivers/products/{product}/booking-templates/{bookingTemplateId}")
    suspend fun updateBookingTemplate(
        @Path("product") product: ProductType?,
        @Path("bookingTemplateId") bookingTemplateId:String?,
        @Part image: MultipartBody.Part,
        @Part request: MultipartBody.Part,
    ):ApiCall<Any>


    @GET("driver/single-vin/vehicles/{vehicle-id}/listing-details")
    suspend fun getSingleVinSubscriptionDetails(
        @Path("vehicle-id") vehicleId:String?
    ): ApiCall<SubscriptionDetails>

    /**
     * Guests and signed-in drivers fetch home cards from separate paths, and both replies are
     * parsed as a list of Card.
     */
    @GET("driver/app/guests/cards")
    suspend fun getGuestHomeCards(): ApiCall<List<Card>>

    @GET("driver/app/drivers/cards")
    suspend fun getHomeCards(): ApiCall<List<Card>>

    /**
     * The product segment is fixed to RENTAL here, unlike the endpoints that take {productType}.
     * Filters travel in the POST body, while the start and end window go in the query string; null
     * for either drops it.
     */
    @POST("driver/app/products/RENTAL/catalog")
    @JvmSuppressWildcards
    suspend fun getOdrVehicles(
        @Body
        filtersRequest: Pair<String,List<FilteredResults.FiltersRequest>>,
        @Query("start") start:String?,
        @Query("end") end:String?
    ):ApiCall<FilteredResults<OdrCatalogResult>>

    /**
     * Same fixed RENTAL product, but start and end are non-null, so both are always in the query.
     */
    @GET("driver/app/products/RENTAL/plans/{id}/details")
    suspend fun getOdrVehicleDetails(
        @Path("id")
        vehicleId:String,

        @Query("start")
        start:String,

        @Query("end")
        end:String,
    ):ApiCall<OdrProductDetails>

    /**
     * productType picks the product path segment, and the search criteria go in the body.
     */
    @POST("driver/app/products/{productType}/valid-booking-times")
    suspend fun getValidBookingTimes(
        @Path("productType") productType: ProductType,
        @Body search: ValidBookingTimesSearch
    ):ApiCall<ValidBookingTimes>

    /**
     * Uses the same filter body shape as getOdrVehicles, but a separate path and no date window.
     * The reply is parsed into FilteredResults of SingleVinCatalogResult.
     */
    @POST("driver/single-vin/search-listings")
    @JvmSuppressWildcards
    suspend fun getSingleVinVehicles(
        @Body
        filtersRequest: Pair<String,List<FilteredResults.FiltersRequest>>
    ):ApiCall<FilteredResults<SingleVinCatalogResult>>

    @GET("driver/single-vin/listings/{listing-id}")
    suspend fun getVehiclePriceMatrix(
        @Path("listing-id") listingId: String?
    ):ApiCall<VehiclePriceMatrix>

    @POST("driver/app/drivers/products/{product}/validate-booking-address-time")
    suspend fun checkAddressAvailability(
        @Path("product") product: ProductType?,
        @Body used: CheckAddressAvailability
    ):ApiCall<AddressAvailability>

    @GET("driver/single-vin/vehicle-details/{vehicle-id}")
    suspend fun getSingleVinVehicleDetails(
        @Path("vehicle-id") vehicleId: String?
    ):ApiCall<SingleVinDetails>

    @GET("driver/app/drivers/upcoming-bookings")
    suspend fun getUpcomingBookings():ApiCall<List<MvsBooking>>

    @GET("driver/app/drivers/past-bookings")
    suspend fun getPastBookings():ApiCall<List<PastBooking>>

    @GET("driver/app/drivers/vehicles")
    suspend fun getYourGarage():ApiCall<List<YourGarageVehicle>>

    @GET("driver/registration/pre-registrations")
    suspend fun getPreRegistrations(
        @Query("id") id : String?
    ):ApiCall<PreRegistration>


    /**
     * The prompt and the submission below share the product-scoped vehicle-interest-form path; the
     * submission drops the /prompt suffix and posts a body.
     */
    @GET("driver/app/products/{product}/vehicle-interest-form/prompt")
    suspend fun getVehicleInterestFormPrompt(
        @Path("product") product: ProductType?
    ):ApiCall<VehicleInterestFormPrompt>

    @POST("driver/app/products/{product}/vehicle-interest-form")
    suspend fun submitVehicleInterestFormPrompt(
        @Path("product") product: ProductType?,
        @Body vehicleInterestForm: VehicleInterestForm
    ):ApiCall<Any>

    @GET("driver/utilities/referrals/referral-package")
    suspend fun getReferralPackage():ApiCall<ReferralPackage>

    @GET("driver/app/drivers/products/{product}/booking-templates")
    suspend fun getBookingTemplates(@Path("product") product: ProductType?):ApiCall<List<BookingTemplate>>

    @GET("driver/app/drivers/documents/upload-instructions")
    suspend fun getUploadInstructions(
        @Query("documentType") documentType: String?
    ): ApiCall<UploadDocumentScreenInfo>

    /**
     * Cancelling uses the singular booking segment, as updateMvsBooking and updateSvsBooking do,
     * while the reads getBookingRental and getBookingSvs use bookings.
     */
    @DELETE("driver/app/drivers/products/{product}/booking/{bookingId}")
    suspend fun cancelBooking(@Path("product") product: ProductType?,
                              @Path("bookingId") bookingId: String?):ApiCall<Any>

    /**
     * A multipart upload whose single part is passed prebuilt. The document type travels as a
     * query value rather than as a form field.
     */
    @Multipart
    @POST("driver/app/drivers/documents")
    suspend fun uploadDocument(
        @Query("documentType") documentType: String?,
        @Part file: MultipartBody.Part?
    ): ApiCall<Any>

    @POST("driver/app/validate-benefit-codes")
    suspend fun validateBenefitCodes(
        @Body benefitCodes: ValidateBenefitCodes
    ): ApiCall<BenefitCodes>


    /**
     * The token becomes one path segment and is URL-encoded, so a slash inside it does not split
     * the path.
     */
    @GET("driver/auth/public/v2/token-valid/{token}")
    suspend fun validateResetPasswordToken(
        @Path("token") token: String?
    ): ApiCall<Valid>

    /**
     * createMvsBooking and createOdrBooking post to the same URL and differ only in body and reply
     * types. The method the caller picks decides what is serialized and how the response is
     * parsed.
     */
    @POST("driver/app/drivers/products/{product}/booking")
    suspend fun createMvsBooking(
        @Path("product") product: ProductType?,
        @Body mvsBooking: MvsBooking?
    ): ApiCall<MvsBooking>

    @PUT("driver/app/drivers/products/{product}/booking/{bookingId}")
    suspend fun updateMvsBooking(
        @Path("product") product: ProductType?,
        @Path("bookingId") bookingId: String?,
        @Body booking: MvsBooking?
    ): ApiCall<MvsBooking>

    /**
     * getBookingRental and getBookingSvs request the identical URL and differ only in the model
     * the response is parsed into. The caller must pick the method that matches the booking's
     * product.
     */
    @GET("driver/app/drivers/products/{product}/bookings/{bookingId}")
    suspend fun getBookingRental(
        @Path("product") product: ProductType?,
        @Path("bookingId") bookingId: String?
    ): ApiCall<OdrBooking>

    @GET("driver/app/drivers/products/{product}/bookings/{bookingId}")
    suspend fun getBookingSvs(
        @Path("product") product: ProductType?,
        @Path("bookingId") bookingId: String?
    ): ApiCall<SvsBooking>

    /**
     * Same PUT URL as updateMvsBooking, with an SvsBooking as both body and reply.
     */
    @PUT("driver/app/drivers/products/{product}/booking/{bookingId}")
    suspend fun updateSvsBooking(
        @Path("product") product: ProductType?,
        @Path("bookingId") bookingId: String?,
        @Body booking: SvsBooking?
    ): ApiCall<SvsBooking>

    @POST("driver/app/drivers/products/{product}/booking")
    suspend fun createOdrBooking(
        @Path("product") product: ProductType?,
        @Body booking: OdrBookingRegistrationData?
    ): ApiCall<OdrBookingRegistrationData>

    /**
     * Single-vin bookings go to a v2 path with the plural bookings segment, unlike the other
     * create calls here.
     */
    @POST("driver/app/drivers/v2/products/{product}/bookings")
    suspend fun createSingleVinBooking(
        @Path("product") product: ProductType?,
        @Body booking: SingleVinBookingRegistrationData?
    ): ApiCall<SingleVinBookingRegistrationData>

    @GET("driver/app/drivers/products/{product}/upgrade-options")
    suspend fun getAvailableUpgradeOptions(@Path("product") product: ProductType?): ApiCall<List<UpgradeOption>>

    @POST("driver/driver-documents/insurance-documents")
    suspend fun createOrUpdateInsuranceDocument(
        @Body insurance: DriversInsurance
    ): ApiCall<DriversInsurance>

    /**
     * documentSide is a non-null path segment naming which side of the document the raw image body
     * belongs to. documentId is nullable in the signature but required by the path.
     */
    @POST("driver/driver-documents/insurance-documents/{documentId}/images/{documentSide}")
    suspend fun addInsuranceDocumentImage(
        @Path("documentId") documentId: String?,
        @Path("documentSide") documentSide: String,
        @Body image: RequestBody
    ): ApiCall<DriversInsurance>

    @GET("driver/app/drivers/booking-addresses")
    suspend fun getBookingAddresses(): ApiCall<RooftopBookingAddress>

    /**
     * Create, update and delete of booking addresses all act on the flip-addresses collection.
     * Reads instead come from getBookingAddresses, which uses booking-addresses and returns a
     * RooftopBookingAddress rather than a list.
     */
    @POST("driver/app/drivers/flip-addresses")
    suspend fun createBookingAddress(@Body address: BookingAddress?): ApiCall<BookingAddress>

    @PUT("driver/app/drivers/flip-addresses/{addressId}")
    suspend fun updateBookingAddress(
        @Path("addressId") addressId: String?,
        @Body address: BookingAddress?
    ): ApiCall<BookingAddress>

    @DELETE("driver/app/drivers/flip-addresses/{addressId}")
    suspend fun deleteBookingAddress(@Path("addressId") addressId: String?): ApiCall<Any>

    @GET("driver/stripe/public-key")
    suspend fun getStripePublicKey(): ApiCall<StripePublicKey>

    /**
     * The reply is parsed straight into the Stripe SDK's SetupIntent model rather than one of the
     * app's own models.
     */
    @POST("driver/app/drivers/stripe-setup-intent")
    suspend fun getDriverStripeSetupIntent(): ApiCall<SetupIntent>

    @POST("driver/app/drivers/payment-method")
    suspend fun updatePaymentInfo(
        @Body paymentMethod: Pair<String,String?>
    ): ApiCall<Any>

    /**
     * Reads the RENTAL product's flip-addresses as a plain list, separate from the driver's own
     * flip-addresses collection above.
     */
    @GET("driver/app/products/RENTAL/flip-addresses")
    suspend fun getOdrBookingAddresses(): ApiCall<List<BookingAddress>>

    @GET("driver/app/drivers/onboarding-survey-config")
    suspend fun getSurvey(): ApiCall<Survey>

    /**
     * Pairs with generateNewCodeToPhoneNumber, which requests a new code; this posts the code back
     * in a VerifyCodeRequest.
     */
    @POST("driver/registration/registrations/verify-code")
    suspend fun verifyCodeForPhoneNumber(@Body verifyCode: VerifyCodeRequest) : ApiCall<VerifyCodeResponse>
}
