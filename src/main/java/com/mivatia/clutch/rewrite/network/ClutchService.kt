/*
 * Exposes suspend functions that forward each request to one shared ClutchServiceApiInterface
 * instance held by this object. Most calls are wrapped in the imported safeAwait or
 * safeAwaitWrapped helpers, while a few hand back the interface's result directly. Several
 * wrappers reorder arguments, build a request object or supply a fallback value before or after
 * the call. The methods keep no state besides that instance and need no particular call order.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.rewrite.data.models.Booking
import com.mivatia.clutch.rewrite.data.models.BookingRating
import com.mivatia.clutch.rewrite.data.models.EstimateCharges
import com.mivatia.clutch.rewrite.data.models.FilteredResults
import com.mivatia.clutch.rewrite.data.models.Incident
import com.mivatia.clutch.rewrite.data.models.MvsBooking
import com.mivatia.clutch.rewrite.data.models.ReferralContact
import com.mivatia.clutch.rewrite.data.models.SurveyResponse
import com.mivatia.clutch.rewrite.data.models.ValidBookingTimesSearch
import com.mivatia.clutch.rewrite.data.models.ValidateBenefitCodes
import com.mivatia.clutch.rewrite.data.models.VehicleInterestForm
import com.mivatia.clutch.rewrite.data.models.VerifyCodeRequest
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.model.BookingAddress
import com.mivatia.registration.data.model.BookingRegistrationData
import com.mivatia.registration.network.safeAwait
import com.mivatia.registration.network.safeAwaitWrapped
import com.mivatia.registration.ui.misc.injection.DriversInsurance

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.joda.time.DateTime

/**
 * Class to handle all types of request to Clutch services
 * */
object ClutchService {
	/**
	 * Every method below goes through this one instance, which the lazyApiService delegate
	 * supplies; because it is internal, other code in the module can reach the interface directly
	 * and skip the safeAwait helpers.
	 */
	internal val clutchServiceApi: ClutchServiceApiInterface by lazyApiService()

	/**
	 * The elvis turns a null from safeAwait into an empty list, so callers always get a non-null
	 * List; a null result and a server answer with no bookings look the same to them.
	 */
	suspend fun getPastBookings() = safeAwait { clutchServiceApi.getPastBookings() } ?: listOf()

	suspend fun getSingleVinVehicles(filters: List<FilteredResults.FiltersRequest>) =
			safeAwait { clutchServiceApi.getSingleVinVehicles(filters) }

	/**
	 * Both dates are nullable and forwarded as they are, after the filters, so an open range is
	 * passed on to the interface unchanged.
	 */
	suspend fun getOdrVehicles(
			filters: List<FilteredResults.FiltersRequest>,
			startDate: DateTime?,
			endDate: DateTime?
	) = safeAwait {
		clutchServiceApi.getFilteredOdrVehicles(
				filters,
				startDate,
				endDate
		)
	}

	suspend fun getAccountInfo() = safeAwait { clutchServiceApi.getAccountInfo() }

	suspend fun getAccountUpgradeCredits() = safeAwait { clutchServiceApi.getAccountUpgradeCredits() }

	/**
	 * This and the next two methods call the interface without any safeAwait helper, so their
	 * return type and any exception come straight from ClutchServiceApiInterface.
	 */
	suspend fun getUpcomingBookings() = clutchServiceApi.getUpcomingBookings()

	suspend fun getBookingAddresses() = clutchServiceApi.getBookingAddresses()

	suspend fun getOdrBookingAddresses() = clutchServiceApi.getOdrBookingAddresses()

	/**
	 * The three address mutations below each forward a nullable BookingAddress unchanged, null
	 * included, inside safeAwaitWrapped.
	 */
	suspend fun deleteBookingAddress(it: BookingAddress?) = safeAwaitWrapped { clutchServiceApi.deleteBookingAddress(it) }

	suspend fun updateBookingAddress(it: BookingAddress?) = safeAwaitWrapped { clutchServiceApi.updateBookingAddress(it) }

	suspend fun createBookingAddress(it: BookingAddress?) = safeAwaitWrapped { clutchServiceApi.createBookingAddress(it) }

	/**
	 * This call has no safeAwait helper, so an exception from the interface reaches the caller.
	 */
	suspend fun getYourGarage() = clutchServiceApi.getYourGarage()

	suspend fun getSingleVinVehicleDetails(id: String?) =
			safeAwait { clutchServiceApi.getSingleVinVehicleDetails(id) }

	/**
	 * Unlike getOdrVehicles, both dates must be non-null here, and the call uses safeAwaitWrapped
	 * rather than safeAwait.
	 */
	suspend fun getOdrVehicleDetails(id: String, startDate: DateTime, endDate: DateTime) =
			safeAwaitWrapped { clutchServiceApi.getOdrVehicleDetails(id, startDate, endDate) }

	/**
	 * T is bounded by Booking, so any Booking subtype can be passed, and it is forwarded without
	 * change.
	 */
	suspend fun <T : Booking> updateBooking(booking: T?) =
			safeAwaitWrapped { clutchServiceApi.updateBooking(booking) }

	/**
	 * The interface takes productType before the data, which is the reverse of this method's
	 * parameter order.
	 */
	suspend fun <T : BookingRegistrationData> createBooking(data: T?, productType: ProductType) =
			safeAwaitWrapped { clutchServiceApi.createBooking(productType, data) }

	suspend fun createMvsBooking(data: MvsBooking?, productType: ProductType?) =
			safeAwaitWrapped { clutchServiceApi.createMvsBooking(productType, data) }

	/**
	 * T cannot be inferred from the arguments, so the caller must name it; it is then passed on as
	 * the interface's explicit type argument.
	 */
	suspend fun <T : Booking> getBooking(id: String?, productType: ProductType) =
			safeAwaitWrapped { clutchServiceApi.getBooking<T>(productType, id) }

	/**
	 * productType goes first to the interface even though it is the second parameter here.
	 */
	suspend fun cancelBooking(id: String?, productType: ProductType?) =
			safeAwaitWrapped { clutchServiceApi.cancelBooking(productType, id) }

	suspend fun getRooftopById(id: String?) =
			safeAwaitWrapped { clutchServiceApi.getRooftopById(id) }

	suspend fun getRooftopsForDriverAccount() =
			safeAwaitWrapped { clutchServiceApi.getRooftopsForDriverAccount() }

	suspend fun getRooftopsFromZipCode(zipCode: String) =
			safeAwaitWrapped { clutchServiceApi.getRooftopsFromZipCode(zipCode) }

	suspend fun getDriverStripeSetupIntent() =
			safeAwait { clutchServiceApi.getDriverStripeSetupIntent() }

	suspend fun updatePaymentInfo(request: String?) =
			safeAwaitWrapped { clutchServiceApi.updatePaymentInfo(request) }

	suspend fun getGuestHomeCards() =
			safeAwaitWrapped { clutchServiceApi.getGuestHomeCards() }

	suspend fun getHomeCards() =
			safeAwaitWrapped { clutchServiceApi.getHomeCards() }

	suspend fun getValidBookingTimes(productType: ProductType, request: ValidBookingTimesSearch) =
			safeAwait { clutchServiceApi.getValidBookingTimes(productType, request) }

	suspend fun getSimpleRules() =
			safeAwait { clutchServiceApi.getSimpleRules() }

	suspend fun checkAppVersion() =
			safeAwait { clutchServiceApi.checkAppVersion() }

	suspend fun logout() =
			safeAwait { clutchServiceApi.logout() }

	/**
	 * ruleIds must be non-null, while agreeToDocuments below accepts a null list and forwards it.
	 */
	suspend fun agreeToRules(ruleIds: List<String>) =
			safeAwaitWrapped { clutchServiceApi.agreeToRules(ruleIds) }

	suspend fun agreeToDocuments(documentIds: List<String>?) =
			safeAwaitWrapped { clutchServiceApi.agreeToDocuments(documentIds) }

	suspend fun submitSurvey(surveyResponse: SurveyResponse?) =
			safeAwaitWrapped { clutchServiceApi.submitSurvey(surveyResponse) }

	suspend fun getLastSurveyResponse() =
			safeAwait { clutchServiceApi.getLastSurveyResponse() }

	/**
	 * All five values are nullable and reach the interface in the same order as declared.
	 */
	suspend fun getPriceTiersAndAppliedDiscounts(
			productType: ProductType?,
			vin: String?,
			couponCode: String?,
			zip: String?,
			partnerCode: String?
	) = safeAwaitWrapped {
		clutchServiceApi.getPriceTiersAndAppliedDiscounts(
				productType,
				vin,
				couponCode,
				zip,
				partnerCode
		)
	}

	suspend fun getSurvey() =
			safeAwait { clutchServiceApi.getSurvey() }

	/**
	 * Nullable dates are forwarded as they are; unlike most calls that change data, this one uses
	 * safeAwait.
	 */
	suspend fun checkInsuranceStatus(startDate: DateTime?, endDate: DateTime?) =
			safeAwait { clutchServiceApi.checkInsuranceStatus(startDate, endDate) }

	suspend fun getUploadInstructions(id: String?) =
			safeAwaitWrapped { clutchServiceApi.getUploadInstructions(id) }

	/**
	 * The interface wants productType first while this method takes it last; zip and the two dates
	 * keep their order.
	 */
	suspend fun checkAddressAvailability(
			zip: String?,
			startDate: DateTime?,
			endDate: DateTime?,
			productType: ProductType?
	) = safeAwait { clutchServiceApi.checkAddressAvailability(productType, zip, startDate, endDate) }

	/**
	 * The image is passed before the id, the reverse of this method's parameters.
	 */
	suspend fun addInsuranceDocumentImage(id: String?, image: DriversInsurance.Image) =
			safeAwaitWrapped { clutchServiceApi.addInsuranceDocumentImage(image, id) }

	suspend fun getSingleVinSubscriptionDetails(vin: String?) =
			safeAwait { clutchServiceApi.getSingleVinSubscriptionDetails(vin) }

	suspend fun getVehiclePriceMatrix(vin: String?) =
			safeAwait { clutchServiceApi.getVehiclePriceMatrix(vin) }

	suspend fun getReferralPackage() =
			safeAwait { clutchServiceApi.getReferralPackage() }

	suspend fun getLandingPageData() =
			safeAwait { clutchServiceApi.getLandingPageData() }

	suspend fun createOrUpdateInsuranceDocument(insurance: DriversInsurance) =
			safeAwaitWrapped { clutchServiceApi.createOrUpdateInsuranceDocument(insurance) }

	suspend fun getAvailableUpgradeOptions(type: ProductType?) =
			safeAwait { clutchServiceApi.getAvailableUpgradeOptions(type) }

	suspend fun generateNewCodeToPhoneNumber(phoneNumber: String) =
			safeAwaitWrapped { clutchServiceApi.generateNewCodeToPhoneNumber(phoneNumber) }

	/**
	 * VerifyCodeRequest is built with the code first and the phone number second, the reverse of
	 * this method's parameter order.
	 */
	suspend fun verifyCodeForPhoneNumber(phoneNumber: String?, code: String?) =
			safeAwaitWrapped { clutchServiceApi.verifyCodeForPhoneNumber(VerifyCodeRequest(code, phoneNumber)) }

	/**
	 * Puts "+" before the first entry of the returned list, so a response of ["44", "33"] gives
	 * "+44"; if safeAwait yields null or the list is empty, "1" is used and the result is "+1", so
	 * the function always returns a String.
	 */
	suspend fun primaryCustomerCountryCode() =
			"+${safeAwait { clutchServiceApi.primaryCustomerCountryCode() }?.firstOrNull()
					?: "1"}"

	suspend fun login(username: String?, password: String?) =
			safeAwaitWrapped { clutchServiceApi.login(username, password) }

	suspend fun requestPasswordReset(email: String?) =
			safeAwaitWrapped { clutchServiceApi.requestPasswordReset(email) }

	suspend fun setNewPassword(token: String?, password: String?) =
			safeAwaitWrapped { clutchServiceApi.setNewPassword(token, password) }

	suspend fun validateResetPasswordToken(token: String?) =
			safeAwaitWrapped { clutchServiceApi.validateResetPasswordToken(token) }

	suspend fun getVehicleInterestFormPrompt(type: ProductType) =
			safeAwaitWrapped { clutchServiceApi.getVehicleInterestFormPrompt(type) }

	suspend fun getStripePublicKey() =
			safeAwait { clutchServiceApi.getStripePublicKey() }

	suspend fun contactReferred(contact: ReferralContact?) =
			safeAwaitWrapped { clutchServiceApi.contactReferred(contact) }

	suspend fun getPreRegistrations(id: String?) =
			safeAwaitWrapped { clutchServiceApi.getPreRegistrations(id) }

	suspend fun validateBenefitCodes(request: ValidateBenefitCodes) =
			safeAwaitWrapped { clutchServiceApi.validateBenefitCodes(request) }

	/**
	 * All four fields are nullable and reach the interface unchanged and in the same order.
	 */
	suspend fun partnerNewsSignup(
			firstName: String?,
			lastName: String?,
			email: String?,
			zipCode: String?
	) = safeAwaitWrapped {
		clutchServiceApi.partnerNewsSignup(
				firstName,
				lastName,
				email,
				zipCode
		)
	}

	/**
	 * productType and vin must be non-null while the dates may be null; all five values are
	 * forwarded in declared order.
	 */
	suspend fun getProductPlanEstimatedCharges(
			productType: ProductType,
			vin: String,
			startDate: DateTime?,
			endDate: DateTime?,
			charges: EstimateCharges
	) = safeAwaitWrapped {
		clutchServiceApi.getProductPlanEstimatedCharges(
				productType,
				vin,
				startDate,
				endDate,
				charges
		)
	}

	suspend fun submitVehicleInterestFormPrompt(
			productType: ProductType,
			vehicleInterestForm: VehicleInterestForm
	) = safeAwaitWrapped {
		clutchServiceApi.submitVehicleInterestFormPrompt(
				productType,
				vehicleInterestForm
		)
	}

	suspend fun submitMishap(incident: Incident) =
			safeAwaitWrapped { clutchServiceApi.submitMishap(incident) }

	/**
	 * The caller builds part as a ready RequestBody, so its media type and content are the
	 * caller's choice.
	 */
	suspend fun submitMishapImage(incidentId: String, part: RequestBody) =
			safeAwaitWrapped { clutchServiceApi.submitMishapImage(incidentId, part) }

	/**
	 * The whole byte array goes as the multipart part "document" (see ClutchServiceUploadDocument);
	 * fileName, which the caller fills with the content's MIME type, becomes the part's media type.
	 * An empty array still produces a part of length zero.
	 */
	suspend fun uploadDocument(documentType: String?, fileName: String?, documentBytes: ByteArray) =
			safeAwaitWrapped {
				// The interface takes the bytes before fileName, unlike this method's parameter
				// order.
				clutchServiceApi
						.uploadDocument(
								documentType,
								documentBytes,
								fileName
						)
			}

	suspend fun getCustomerSkin() =
			safeAwait { clutchServiceApi.getCustomerSkin() }

	suspend fun checkPasswordStrength(password: String?) =
			safeAwaitWrapped { clutchServiceApi.checkPasswordStrength(password) }

	suspend fun submitRating(bookingId: String?, rating: BookingRating?) =
			safeAwaitWrapped { clutchServiceApi.submitRating(bookingId, rating) }

	/**
	 * This call has no safeAwait helper, so the interface's raw result and any exception reach the
	 * caller.
	 */
	suspend fun getBookingTemplates(productType: ProductType?) =
			clutchServiceApi.getBookingTemplates(productType)

	/**
	 * productType goes before the id here, the reverse of this method's parameters.
	 */
	suspend fun deleteBookingTemplate(id: String, productType: ProductType?) =
			safeAwaitWrapped { clutchServiceApi.deleteBookingTemplate(productType, id) }

	/**
	 * The agreement bytes are sent as the multipart image part and the name as the "name" field (see
	 * ClutchServiceUpdateBookingTemplate). The API takes productType first and the template name last.
	 */
	suspend fun updateBookingTemplate(
			bookingTemplateId: String,
			templateName: String,
			agreementDocument: ByteArray,
			productType: ProductType?
	) = safeAwaitWrapped {
		// A null productType is forwarded unchanged, and bookingTemplateId is passed second, right
		// after it.
		clutchServiceApi
				.updateBookingTemplate(
						productType,
						bookingTemplateId,
						agreementDocument,
						templateName
				)
	}
}
