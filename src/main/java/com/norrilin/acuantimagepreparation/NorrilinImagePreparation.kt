package com.norrilin.acuantimagepreparation

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log
import com.norrilin.acuantcommon.initializer.SecureAuthorizations
import com.norrilin.acuantcommon.model.Authorizations
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantcommon.model.Image
import com.norrilin.acuantcommon.type.ProcessingMode
import com.norrilin.acuantimagepreparation.model.CroppingData
import com.norrilin.acuantimagepreparation.service.InitializationListener
import com.norrilin.acuantimagepreparation.service.NetworkListener
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Entry point of the image preparation module.
 */
object NorrilinImagePreparation {
    /**
     * Gates every operation except the MRZ and threshold ones. It is set by a successful network
     * initialization and by authorize().
     */
    private var initialized: Boolean = false
    /**
     * Gates cropMrz, detectMrz and thresholdImage. Only authorize() assigns it; the network
     * initialization path never does.
     */
    private var ozoneAuthorized: Boolean = false

    // The initializing state is not kept anywhere.
    private fun setInitializing(value: Boolean) {
    }

    private fun setInitialized(value: Boolean) {
        initialized = value
    }

    /**
     * Get the version of the package
     */
    val version: String
        get() = "4.01"

    /**
     * Success and failure share one callback: a null error means success. The log line is written
     * only for a non-null error. With a null listener the result is only logged.
     */
    private fun dispatchInitResult(listener: InitializationListener?, error: Error?) {
        error?.let { e -> Log.e("Error Exception:", String.format("Failed to initialize, code: %d, description: %s", e.code, e.message)) }
        listener?.onInitializationError(error)
    }

    /**
     * Handles the initialization response. A 200 body must be a JSON array of subscription
     * objects, each with a string "Id".
     */
    private class IntializeListener(private val listener: InitializationListener?,
                                    private val credential: Credential
    ) : NetworkListener {
        override fun onResponse(data: String, status: Int) {
            if (status == 200) {
                try {
                    // The body is parsed before the subscription check. A malformed body fails
                    // with -6 even when no subscription is set.
                    val jsonArray = JSONArray(data)
                    var subscriptionSettings: JSONObject? = null
                    val subscriptionId = credential.subscription

                    // With no subscription the array is ignored. Authentication mode and both
                    // flags are granted.
                    if (subscriptionId == null) {
                        NorrilinImagePreparation.setInitialized(true)
                        val authorizations = Authorizations()
                        authorizations.setProcessingMode(ProcessingMode.Authentication)
                        authorizations.setBasicAuth(true)
                        authorizations.setOzoneAuth(true)
                        authorizations.setUnusedFlag(true)
                        Credential.getInstance().authorizations = authorizations
                        dispatchInitResult(listener, null)
                    } else {
                        // The match on "Id" ignores case, and the first match wins. An element
                        // without "Id" throws JSONException, which reports -6.
                        for (i in 0 until jsonArray.length()) {
                            if (subscriptionId.equals(jsonArray.getJSONObject(i).getString("Id"), ignoreCase = true)) {
                                subscriptionSettings = jsonArray.getJSONObject(i)
                                break
                            }
                        }

                        if (subscriptionSettings != null) {
                            val authorizations = Authorizations()
                            if (subscriptionSettings.has("DocumentProcessMode")) {
                                val mode = subscriptionSettings.getInt("DocumentProcessMode")

                                // A mode of 2 means Authentication and any other number means
                                // DataCapture. A missing key leaves processingMode as
                                // Authorizations sets it.
                                if (mode == 2) {
                                    authorizations.setProcessingMode(ProcessingMode.Authentication)
                                } else {
                                    authorizations.setProcessingMode(ProcessingMode.DataCapture)
                                }
                            }
                            // Both flags come from the one "IsActive" value. A missing key throws
                            // and reports -6.
                            authorizations.setBasicAuth(subscriptionSettings.getBoolean("IsActive"))
                            authorizations.setOzoneAuth(subscriptionSettings.getBoolean("IsActive"))
                            authorizations.setUnusedFlag(true)

                            // Stored before the active check, so an inactive subscription still
                            // replaces the shared authorizations.
                            Credential.getInstance().authorizations = authorizations

                            if (authorizations.getBasicAuth() && authorizations.getOzoneAuth()) {
                                NorrilinImagePreparation.setInitialized(true)
                                dispatchInitResult(listener, null)
                            } else {
                                dispatchInitResult(listener, Error(-1, "Invalid credentials"))
                            }
                        } else {
                            dispatchInitResult(listener, Error(-1, "Invalid credentials"))
                        }
                    }

                } catch (e: JSONException) {
                    // Only JSON errors are caught here. Any other exception leaves this method
                    // without calling the listener.
                    setInitialized(false)
                    dispatchInitResult(listener, Error(-6,
                            "Invalid Json response"))
                } finally {
                    setInitializing(false)
                }

            } else {
                // The message joins status and body, e.g. status 401 with body "denied" gives
                // "401:denied". The initialized flag is left as it was.
                val error = Error(-5)
                error.message = "$status:$data"
                dispatchInitResult(listener, error)
            }
        }
    }

    /**
     * Sets the basic and ozone authorization from the given secure authorizations.
     *
     * @param secureAuthorizations secure authorizations containing basic and ozone authorization
     */
    fun authorize(secureAuthorizations: SecureAuthorizations) {
        // Both flags are overwritten, so passing false also revokes access. The processing mode
        // held by Credential is not touched.
        ozoneAuthorized = secureAuthorizations.getOzoneAuth()
        initialized = secureAuthorizations.getBasicAuth()
    }

    /**
     * Crop the given image with the processing mode of the current credential.
     *
     * @param croppingData the images to process
     * @return the cropped image
     */
    fun cropImage(croppingData: CroppingData?): Image {
        if (initialized)
            // The processing mode is read from the Credential singleton on every call, not fixed
            // at initialization.
            return ImageProcessing.cropImage(croppingData, Credential.getInstance().authorizations.getProcessingMode())
        else
            throw IllegalStateException("Controller not initialized")
    }

    /**
     * Crop the given image and return the elapsed time.
     */
    fun cropDetailed(croppingData: CroppingData?): Pair<Image, Long> {
        if (initialized)
            // The Long is the elapsed crop time; EvaluationTask writes it as the cropping
            // "elapsed" value.
            return ImageProcessing.cropImageWithTiming(croppingData, Credential.getInstance().authorizations.getProcessingMode())
        else
            throw IllegalStateException("Controller not initialized")
    }

    /**
     * This method crops the MRZ (Machine Readable Zone) region and returns the
     * processed Image. Requires "ozone" authorization, otherwise it throws.
     *
     * @param croppingData
     * @param image image to process
     * @return Image returned after processing
     */
    fun cropMrz(croppingData: CroppingData?, image: Image?): Image {
        if (ozoneAuthorized)
            return ImageProcessing.cropFromRegion(croppingData, image)
        else
            throw IllegalStateException("Not authorized for Ozone")
    }

    /**
     * Rotates the bitmap by the given degrees. Requires initialization.
     */
    fun rotateBitmap(bitmap: Bitmap, orientationInDegrees: Int): Bitmap? {
        if (initialized)
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(orientationInDegrees.toFloat()) }, true)
        else
            throw IllegalStateException("Controller not initialized")
    }

    /**
     * Detects the document in the given image.
     *
     * @param croppingData input image
     *
     * @return the detection result
     */
    fun detect(croppingData: CroppingData?): Image {
        if (initialized)
            return ImageProcessing.autoCropDocument(croppingData)
        else
            throw IllegalStateException("Controller not initialized")
    }

    /**
     * This method detects the MRZ (Machine Readable Zone) region and returns the
     * processed Image. Requires "ozone" authorization, otherwise it throws.
     *
     * @param croppingData input image
     *
     * @return the detection result
     */
    fun detectMrz(croppingData: CroppingData?): Image {
        if (ozoneAuthorized)
            return ImageProcessing.cropMrzDocument(croppingData)
        else
            throw IllegalStateException("Not authorized for Ozone")
    }

    /**
     * Returns the sharpness score of the given image.
     *
     * @param image input image used for processing
     *
     * @return value of the sharpness score and time processing the image
     */
    fun sharpnessScore(image: Bitmap?): Pair<Int, Long> {
        if (initialized)
            // The first value is the score and the second is the time spent computing it.
            return ImageProcessing.getSharpnessWithTime(image)
        else
            throw IllegalStateException("Controller not initialized")
    }

    /**
     * Returns the glare score of the given image.
     *
     * @param bitmap input image used for processing
     *
     * @return value of the glare score and time processing the image
     */
    fun glareScore(bitmap: Bitmap?): Pair<Int, Long> {
        if (initialized)
            return ImageProcessing.getGlareWithTime(bitmap)
        else
            throw IllegalStateException("Controller not initialized")
    }

    /**
     * Threshold image. Requires "ozone" authorization.
     *
     * @param image input image used for processing
     *
     * @return Bitmap of thresholded image
     */
    fun thresholdImage(image: Bitmap?): Bitmap {
        if (ozoneAuthorized)
            return ImageProcessing.thresholdBitmap(image)
        else
            throw IllegalStateException("Not authorized for Ozone")
    }
}
