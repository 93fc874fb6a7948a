/*
 * Runs an ID-capture flow on top of the Norrilin mobile SDK. The flow captures the card front, the
 * back barcode and a selfie, then sends the results on for submission. SDK callbacks store bitmaps
 * and the barcode text in public fields, and most of them report to progressHandler on the main
 * dispatcher. start must run first because it sets scanActivity, which every capture call uses.
 * When the controller check in start fails, validateLicenseKeyCompleted reruns start.
 * processSelfie reads croppedFaceImage, which is set only after processImageServiceCompleted
 * receives a DriversLicenseCard, so license processing comes first.
 */
package com.mivatia.common.identity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Rect
import android.util.Log
import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController
import com.norrilin.mobilesdk.NorrilinErrorListener
import com.norrilin.mobilesdk.Card
import com.norrilin.mobilesdk.CardCroppingListener
import com.norrilin.mobilesdk.DriversLicenseCard
import com.norrilin.mobilesdk.FacialData
import com.norrilin.mobilesdk.FacialRecognitionListener
import com.norrilin.mobilesdk.LicenseDetails
import com.norrilin.mobilesdk.ProcessImageRequestOptions
import com.norrilin.mobilesdk.WebServiceListener
import com.mivatia.common.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class IdentityWorkflow(
	contextActivity: Activity,
	private val licenseKey: String,
	private val deviceGUId: String,
	country: String,
	private val width: Int,
	private val height: Int,
	private val instructions: String,
	private val instructionColor: Int
): WebServiceListener, CardCroppingListener, NorrilinErrorListener, FacialRecognitionListener {
	// TODO Check country == "US" instead of CA
	// Region 1 for Canada, 0 for everything else
	var norrilinRegion = if (country == "CA") 1 else 0
	/**
	 * Built once per instance with the license key; the capture methods below pass scanActivity,
	 * which stays null until start runs.
	 */
	private var controller: NorrilinAndroidMobileSDKController = NorrilinAndroidMobileSDKController.Z(contextActivity, licenseKey)

	/**
	 * These fields are filled by callbacks: frontImage by the four-argument onCardCroppingFinish,
	 * pdfString by onPDF417Finish, faceImage by onFacialRecognitionCompleted and croppedFaceImage
	 * by processImageServiceCompleted.
	 */
	var frontImage: Bitmap? = null
	var backImage: Bitmap? = null
	var croppedFaceImage: Bitmap? = null
	var faceImage: Bitmap? = null
	var pdfString: String? = null
	/**
	 * This flag rejects repeated face completions; only finish clears it.
	 */
	var faceRecognized = false
	var started = false
	var progressHandler: IdentityProgressHandler? = null
	private var scanActivity: Activity? = null
	private val logTag = "IDENTITY"
	/**
	 * This starts as true, so even a validation result that start did not request triggers a
	 * restart.
	 */
	private var waitingForValidation = true

	fun captureBack() {
		controller.I0(scanActivity, 0, norrilinRegion)
	}
	fun captureFace() {
		controller.K0(scanActivity)
	}
	fun captureFront() {
		controller.J0(scanActivity, 0, norrilinRegion, false)
	}
	/**
	 * Errors are always logged; codes not listed in either branch are only logged.
	 */
	override fun didFailWithError(errorCode: Int, error: String?) {
		Log.e(logTag, "$error ($errorCode)")

		// TODO Messaging by error_code

		when (errorCode) {
			// These codes pass the SDK message along with false.
			0, 2, 3, 4, 5, 6, 7, 16, 200 ->
				progressHandler?.onError(false, error)

			// These codes report true with no message.
			1, 8, 9, 10, 11, 12, 13, 14 ->
				progressHandler?.onError(true)
		}
	}

	/**
	 * This clears captured data and the face flag so a new capture can be stored; started,
	 * scanActivity and the controller setup are left as they are.
	 */
	fun finish() {
		// TODO Add support for multiple sessions
		faceRecognized = false

		frontImage = null
		backImage = null
		pdfString = null
		faceImage = null
		croppedFaceImage = null
	}
	override fun onBarcodeTimeOut(
		bitmap: Bitmap?,
		response: java.util.HashMap<String, Any>?,
		originalBitmap: Bitmap?
	) {
		// Handler calls go through Dispatchers.Main so they run on the main thread, whatever
		// thread the SDK calls back on.
		GlobalScope.launch(Dispatchers.Main) {
			progressHandler?.onCancel(R.string.time_out_please_retry)
		}
	}
	override fun onCancelCapture(
		bitmap: Bitmap?,
		response: java.util.HashMap<String, Any>?,
		originalBitmap: Bitmap?
	) {
		Log.d(logTag, "onCancelCapture")
		GlobalScope.launch(Dispatchers.Main) {
			progressHandler?.onCancel(R.string.canceled_please_retry)
		}
	}
	/**
	 * Only this overload stores frontImage; a null image is reported as an error and the field is
	 * left unchanged.
	 */
	override fun onCardCroppingFinish(
		image: Bitmap?,
		isFace: Boolean,
		mrzUsed: Int,
		extraCroppingData: HashMap<String, Any>?
	) {
		GlobalScope.launch(Dispatchers.Main) {
			Log.d(logTag, "Cropping Finished #2")
			if (image == null) {
				progressHandler?.onError(true, R.string.unable_to_scan_retry)
			} else {
				frontImage = image
				progressHandler?.frontCaptured()
			}
		}
	}

	/**
	 * This overload only logs and stores nothing.
	 */
	override fun onCardCroppingFinish(
		image: Bitmap?,
		mrzUsed: Int,
		extraCroppingData: HashMap<String, Any>?
	) {
		Log.d(logTag,"Cropping Finished #1")
	}

	/**
	 * Both calls are only hints to the runtime to collect memory before cropping.
	 */
	override fun onCardCroppingStart(activity: Activity?) {
		System.gc()
		System.runFinalization()
	}

	override fun onCardImageCaptured() {
		Log.d(logTag, "onCardImageCaptured")
	}
	override fun onFacialRecognitionCanceled() {
		GlobalScope.launch(Dispatchers.Main) {
			progressHandler?.onCancel(R.string.canceled_please_retry)
		}
	}
	/**
	 * faceRecognized is set on the calling thread before the coroutine launches, so a second call
	 * made before the block runs still returns early.
	 */
	override fun onFacialRecognitionCompleted(image: Bitmap?) {
		if (faceRecognized) {
			return
		} else {
			faceRecognized = true
			GlobalScope.launch(Dispatchers.Main) {
				Log.d( logTag,"onFacialRecognitionCompleted() $image")
				progressHandler?.showIdentityProgress()
				// faceImage is assigned inside the coroutine, so it is unset until the main thread
				// runs this block.
				faceImage = image
				progressHandler?.faceCaptured()
				Log.d( logTag,"onFacialRecognitionCompleted() sent signal to registration")
			}
		}
		// TODO Address captured image as locally-generated card
		System.gc()
		System.runFinalization()
	}
	override fun onFacialRecognitionTimedOut(image: Bitmap?) {
		GlobalScope.launch(Dispatchers.Main) {
			progressHandler?.onCancel(R.string.time_out_please_retry)
		}
	}
	override fun onOriginalCapture(bitmap: Bitmap?) {
		// TODO Do we have an actual image or do we need to crop it as face?
		Log.d(logTag, "onOriginalCapture")
		if (bitmap == null) {
			GlobalScope.launch(Dispatchers.Main) {
				progressHandler?.onError(true, R.string.unable_to_scan_retry)
			}
		}
	}
	/**
	 * Null or empty data reports an error and keeps any earlier pdfString.
	 */
	override fun onPDF417Finish(pdf417data: String?) {
		if (pdf417data == null || pdf417data.isEmpty()) {
			GlobalScope.launch(Dispatchers.Main) {
				progressHandler?.onError(true, R.string.unable_to_scan_retry)
			}
			return
		}

		pdfString = pdf417data

		// Unlike the other handler calls, backCaptured runs on the callback thread, not through
		// Dispatchers.Main.
		progressHandler?.backCaptured()
		System.gc()
		System.runFinalization()
	}
	/**
	 * Only DriversLicenseCard and FacialData results are forwarded; any other result, including
	 * null, is only logged.
	 */
	override fun processImageServiceCompleted(card: Card?) {
		GlobalScope.launch(Dispatchers.Main) {
			Log.d(logTag, card.toString())
			if (card is DriversLicenseCard) {
				Log.d(logTag, "Submitting Card Data")

				// This is kept for processSelfie, which passes it with faceImage.
				croppedFaceImage = card.faceBitmap

				// TODO Check _ for valid types
				// TODO "Mandatory fields": Last Name, First Name, License # or PDF417 data, Date of birth or Expiration date
				progressHandler?.submitCardData(card.toNorrilinSubmission(deviceGUId))
			} else if (card is FacialData) {
				Log.d(logTag, "Submitting Selfie Data")
				val norrilinSubmission = card.toNorrilinSelfieSubmission(deviceGUId)
				progressHandler?.submitSelfieData(norrilinSubmission)
			} else {
				Log.d(logTag, "Unable to classify response")
			}
		}
	}
	fun processLicense() {
		var requestOptions = ProcessImageRequestOptions.getInstance()
		requestOptions.b = true
		requestOptions.c = -1
		requestOptions.f = true
		requestOptions.g = 0
		requestOptions.h = 150
		requestOptions.i = false
		requestOptions.d = true
		requestOptions.e = true
		// The region is read when the call is made, so changes to norrilinRegion after
		// construction take effect here.
		requestOptions.a = norrilinRegion
		requestOptions.k = 0
		controller.t(frontImage, backImage, pdfString, scanActivity, requestOptions)
	}
	fun processSelfie() {
		var requestOptions = ProcessImageRequestOptions.getInstance()
		requestOptions.k = 3

		controller.t(faceImage, croppedFaceImage, null, scanActivity, requestOptions)
	}
	fun start(contextActivity: Activity?) {
		// TODO Add support for events via event bus
		scanActivity = contextActivity ?: scanActivity
		controller.F0(null, 0, 0, 30, 0)
		controller.E0(false)
		controller.B0(false)
		controller.y0(false)
		controller.v0(false)
		controller.A0(20)
		controller.G0(this)
		controller.w0(this)
		controller.u0(this)
		controller.z0(this)
		// The barcode drawable is set only when scanActivity is not null.
		val drawable = scanActivity?.getDrawable(R.drawable.barcode)
		if (drawable != null) {
			controller.D0(drawable)
		}

		// Custom label
		val maxCharactersPerLine = width * 0.8f
		val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
		var i = 25 // Starting font size. This directly controls the side of the text.
		paint.color = instructionColor
		paint.textAlign = Paint.Align.LEFT
		val bounds = Rect()
		// The font size grows by 5 starting at 30 and stops at the first size whose text width
		// reaches the target, so the label can end slightly wider than 80% of width.
		do {
			i += 5
			paint.textSize = i.toFloat()
		} while (paint.measureText(instructions) < maxCharactersPerLine)

		paint.getTextBounds(instructions, 0, instructions.length, bounds)
		// For example, height 2000 gives y 100; width 1000 with bounds 810 wide gives x
		// round(95.0) = 95.
		val labelVerticalPosition = (0.05f * height).roundToInt() // Approx top 5%.
		val labelHorizontalPosition =
			((width - bounds.width()) / 2.0f).roundToInt() // Approx center.
		paint.textAlign = Paint.Align.LEFT
		controller.C0(instructions, labelHorizontalPosition, labelVerticalPosition, paint)

		// If t0 returns true the flow is marked started; otherwise progress is shown and
		// controller.u is called with the license key.
		if(controller.t0()) {
			GlobalScope.launch(Dispatchers.Main) {
				progressHandler?.hideIdentityProgress()
			}
			started = true
		} else {
			waitingForValidation = true
			// TODO Report on false
			GlobalScope.launch(Dispatchers.Main) {
				progressHandler?.showIdentityProgress()
			}
			controller.u(licenseKey)
		}
	}
	override fun validateLicenseKeyCompleted(details: LicenseDetails?) {
		Log.d(logTag, details.toString())
		if (waitingForValidation) {
			start(null)
		}
		// The flag is cleared after start(null) returns, so a validation requested by that nested
		// start does not restart the flow again.
		waitingForValidation = false
	}
}
