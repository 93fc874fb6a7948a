/*
 * Runs a bottom sheet that walks the user through capturing the front of a driver's license, its
 * back and a selfie. Each step's button launches a capture activity with a request code.
 * onActivityResult maps that code back to a DocumentPart, reads the image file named in the result
 * extras, decodes it and crops it for license sides, stores it on the activity-scoped view model
 * and uploads it. updateCurrentNorrilinStep works out the current step from
 * viewModel.norrilinDocument, and logScanError counts failures and either dismisses or marks the
 * step failed. bottomButtonActivity is set true when an activity launches and false on every exit
 * from result handling.
 */
package com.mivatia.registration.ui.registration.scandriverslicense

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import com.norrilin.acuantcamera.camera.NorrilinCameraActivity
import com.norrilin.acuantcamera.camera.NorrilinCameraOptions
import com.norrilin.acuantcamera.constant.Constants
import com.norrilin.acuantfacecapture.FaceCaptureActivity
import com.norrilin.acuantfacecapture.model.FaceCaptureOptions
import com.norrilin.acuantimagepreparation.NorrilinImagePreparation
import com.norrilin.acuantimagepreparation.model.CroppingData
import com.mivatia.registration.R
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.shared.ui.base.BaseBottomSheetDialog
import com.mivatia.shared.util.extensions.asRequestCode
import com.mivatia.shared.util.extensions.stringArrays
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.orNull
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.visible
import kotlinx.android.synthetic.main.modal_scan_drivers_license_steps.*
import java.io.File

class ScanDriversLicenseStepsModal : BaseBottomSheetDialog(R.layout.modal_scan_drivers_license_steps) {
    /**
     * activityViewModels scopes this view model to the host activity, so images, document state
     * and completion flags are shared beyond this dialog's own lifetime.
     */
    private val viewModel: ScanDriversLicenseViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Posting defers expansion to the view's message queue, so it runs after the current
        // layout work.
        view.post {
            expandBottomSheet()
        }

        title = strings[R.string.scan_license]
        bottomButtonWrapper.visible()

        // Starts false, so the button counts as idle until a capture activity is launched.
        bottomButtonActivity = false

        // The lambda receives a step index and sets the bottom button's text and click behaviour
        // for that step.
        modalScanDriversLicenseSteps_steps.init(stringArrays[R.array.scan_drivers_license_steps]) { index ->
            // Button text and, for the license sides, the camera request code
            val scanId = when (index) {
                0 -> R.string.button_front_of_license to R.id.norrilin_scan_license_front.asRequestCode
                1 -> R.string.button_back_of_license to R.id.norrilin_scan_license_back.asRequestCode
                // The selfie step has no request code, so a click falls to the elvis branch that
                // opens FaceCaptureActivity; an unknown index gives null to null and takes the
                // same branch.
                2 -> R.string.button_selfie to null
                else -> null to null
            }

            // A null resource leaves the button text as it was.
            scanId.first?.let { resId ->
                bottomButton?.setText(strings[resId])
            }

            bottomButton.onClick {
                // Passing false resets the displayed progress without marking a failure.
                updateCurrentNorrilinStep(false)

                scanId.second?.let { requestCode ->
                    withPermissions(Manifest.permission.CAMERA) {
                        Intent(
                            context,
                            NorrilinCameraActivity::class.java
                        ).also {
                            val dco = NorrilinCameraOptions.DocumentCameraOptionsBuilder().apply {
                                b(false)
                            }.a()

                            it.putExtra(Constants.f, dco)
                            // The explicit fragment receiver sends the result back to this
                            // fragment's onActivityResult.
                            this@ScanDriversLicenseStepsModal.startActivityForResult(it, requestCode)

                            bottomButtonActivity = true
                        }
                    }
                } ?: Intent(
                    context,
                    FaceCaptureActivity::class.java
                ).also { intent ->
                    val foptions = FaceCaptureOptions()
                    intent.putExtra(Constants.g, foptions)
                    this@ScanDriversLicenseStepsModal.startActivityForResult(intent, R.id.norrilin_selfie.asRequestCode)
                    bottomButtonActivity = true
                }
            }
        }

        updateCurrentNorrilinStep(false)
    }

    /**
     * Starts at step 0 and advances only while each required side is accepted. If front is
     * accepted and back is required but not accepted, it stops at step 1. A failure is shown only
     * when isError is true and that side has metrics. With no document, it stays at step 0.
     */
    fun updateCurrentNorrilinStep(isError: Boolean = true) {
        val steps = modalScanDriversLicenseSteps_steps
        steps.setCurrentStep(0)

        viewModel.norrilinDocument?.let { ad ->
            val (_, front, back) = ad

            if (!front.accepted && front.required) {
                if (isError && front.metrics != null) {
                    steps.failedStep()
                }
                return
            }

            steps.setCurrentStep(1)

            if (!back.accepted && back.required) {
                if (isError && back.metrics != null) {
                    steps.failedStep()
                }
                return
            }

            // A null LiveData value counts as not complete.
            if (viewModel.standardMethodIsComplete.value ?: false) {
                steps.allStepsCompleted()
                bottomButton?.setText(strings[R.string.text_close])
                // This replaces the step-specific click handler, so the button now only closes the
                // dialog.
                bottomButton.onClick {
                    forceDismissAllowingStateLoss()
                }
                return
            }

            steps.setCurrentStep(2)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        launch {
            val part =
                when (requestCode) {
                    R.id.norrilin_scan_license_front.asRequestCode -> DocumentPart.Front
                    R.id.norrilin_scan_license_back.asRequestCode -> DocumentPart.Back
                    R.id.norrilin_selfie.asRequestCode -> DocumentPart.Selfie
                    else -> null
                } ?: run {
                    bottomButtonActivity = false
                    return@launch
                }

            val errorStringRes = when (part) {
                DocumentPart.Front, DocumentPart.Back -> R.string.unable_to_scan_retry
                DocumentPart.Selfie -> R.string.oops_something_went_wrong_please_try_again
            }

            val nameForExtra = when (part) {
                DocumentPart.Front, DocumentPart.Back -> Constants.b
                // License sides read their path from Constants.b, while the selfie uses the
                // literal key "outputUrl".
                DocumentPart.Selfie -> "outputUrl"
            }

            val bitmap: Bitmap? =
                try {
                    // A null data or missing extra makes the !! throw, which the catch below turns
                    // into a null bitmap.
                    val file = File(data?.getStringExtra(nameForExtra)!!)
                    val bytes = file.readBytes()
                    // The bytes are already read, and runCatching keeps a failed delete from
                    // aborting the decode.
                    runCatching { file.delete() }
                    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    if (part == DocumentPart.Front || part == DocumentPart.Back) {
                        val cropping = CroppingData().apply {
                            this.bitmap = bitmap
                        }

                        // Send desired image to be cropped.
                        val result = NorrilinImagePreparation.cropImage(cropping)
                        result.bitmap
                    } else {
                        bitmap
                    }
                } catch (e: Throwable) {
                    null
                }

            if (bitmap == null) {
                logScanError(
                    strings[errorStringRes]
                )
                return@launch
            }

            // uploadDocumentPart receives only the part, so the bitmap is set on the view model
            // before the call.
            when (part) {
                DocumentPart.Front -> viewModel.licenseFrontImage = bitmap
                DocumentPart.Back -> viewModel.licenseBackImage = bitmap
                DocumentPart.Selfie -> viewModel.selfieImage = bitmap
            }

            val result = viewModel.uploadDocumentPart(part)
            // Success requires a non-null result with success true; a null result goes to the else
            // branch.
            if (result?.success == true) {
                when (part) {
                    DocumentPart.Front, DocumentPart.Back -> {
                        updateCurrentNorrilinStep(false)
                    }

                    DocumentPart.Selfie -> {
                        viewModel.standardMethodIsComplete += true
                        // The registration id is recorded in RegistrationDataStore before the
                        // dialog closes.
                        RegistrationDataStore.Registration.norrilinDoneForRegistrationId += viewModel.registrationId
                        forceDismissAllowingStateLoss()
                    }
                }
            } else {
                val errorMessage = strings[errorStringRes]
                // For a 400 response, the server message is shown, or the fallback if it has none.
                // Clearing norrilinDocument then makes updateCurrentNorrilinStep return to step 0.
                // All other failures, including a null result, go through logScanError.
                if (result != null && result.code == 400) {
                    modalScanDriversLicenseSteps_steps.snackbar(
                        result.message.orNull() ?: errorMessage
                    )

                    viewModel.norrilinDocument = null
                    updateCurrentNorrilinStep(false)
                } else {
                    logScanError(
                        errorMessage
                    )
                }
            }

            // This runs after every handled upload, including right after a forced dismissal.
            bottomButtonActivity = false
        }
    }

    private fun logScanError(
        message: String = strings[R.string.oops_something_went_wrong_please_try_again]
    ) {
        // Every scan or upload failure that reaches here raises the counter, even when the dialog
        // then closes.
        viewModel.numberOfFailedAttempts++

        if ((viewModel.backupMethodEnabled.value ?: false)) {
            modalScanDriversLicenseSteps_steps.snackbar(
                R.string.text_drivers_license_take_photo
            )

            forceDismissAllowingStateLoss()
        } else {
            modalScanDriversLicenseSteps_steps.failedStep()
            modalScanDriversLicenseSteps_steps.snackbar(
                message
            )
        }

        // The null-bitmap path returns right after calling this, so the flag is cleared here for
        // that case.
        bottomButtonActivity = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
