/*
 * Registration screen for the driver's insurance document, which gives the activity-scoped
 * injection view model an InsuranceInjection object holding the screen texts and the load, save
 * and leave callbacks. Saving creates or updates the document through this fragment's view model,
 * requires a front image when the document has none, uploads each image, stores the document id on
 * the step update model and then updates the registration step. Leaving updates the step and moves
 * the activity to the next step only if that update succeeds. The injection is assigned in
 * onViewCreated, so it is in place only once a view exists.
 */
package com.mivatia.registration.ui.registration.scandriversinsurance

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.mivatia.registration.R
import com.mivatia.registration.ui.base.BaseRegistrationFragment
import com.mivatia.registration.ui.misc.RegistrationInjectionViewModel
import com.mivatia.registration.ui.misc.injection.DriversInsurance
import com.mivatia.registration.ui.misc.injection.InsuranceInjection
import com.mivatia.registration.util.extensions.IntercomRegistrationStep
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.lazyString
import com.mivatia.shared.util.extensions.orElse
import com.mivatia.shared.util.extensions.snackbar

class RegistrationScanDriversInsuranceFragment : BaseRegistrationFragment(R.layout.fragment_registration_scan_drivers_insurance) {
    override val logTag: String
        get() = ""

    override val intercomRegistrationStep: IntercomRegistrationStep
        get() = IntercomRegistrationStep.RegisterInsurance

    internal val viewModel: RegistrationScanDriversInsuranceViewModel by viewModels()
    /**
     * Activity-scoped, so the same instance is shared with other fragments of the hosting
     * activity.
     */
    private val injection: RegistrationInjectionViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        injection.insurance = object : InsuranceInjection {
            override val progressIndicator: ProgressBar? get() {
                return null
            }

            override val titleText: String get() {
                return context.strings.get(R.string.title_scan_insurance)
            }

            override val submitButtonText: String get() {
                return context.strings.get(R.string.next)
            }

            override val subtitleText: String get() {
                // Uses the view model's prompt when it gives one and otherwise falls back through
                // orElse to the default subtitle string.
                return viewModel.getScanDriversInsurancePrompt().orElse(lazyString { R.string.scan_drivers_insurance_subtitle })
            }

            override suspend fun getCurrentInsuranceData(): DriversInsurance? {
                return viewModel.getCurrentInsuranceDocument()
            }

            private val imageUploadErrorMessage: String by lazyString { R.string.an_error_occurred_while_uploading_the_image }
            // A ready-made failure result: the false flag plus the message asking for the front
            // picture.
            private val missingFrontImageError: Pair<Boolean, String> by lazy {
                false to context.strings.get(R.string.please_take_a_picture_of_the_front_of_the_insurance_card)
            }

            // Returns a success flag and an optional message. Any throwable, including the one
            // from the not-null assertion below, is printed and becomes false with no message, as
            // does a document without an id.
            override suspend fun saveNewInsuranceData(insurance: DriversInsurance, images: Array<DriversInsurance.Image>): Pair<Boolean, String?> {
                try {
                    val addedInsurance = viewModel.createOrUpdateInsuranceDocument(insurance)!!
                    val insuranceId = addedInsurance.id ?: return false to null
                    // The front image is required only when the saved document has none. For
                    // example, a document that already has one can be saved with only a back
                    // image.
                    if (!addedInsurance.hasFrontImage) {
                        if (images.filterIsInstance<DriversInsurance.Image.Front>().none()) {
                            return missingFrontImageError
                        }
                    }

                    // map runs every upload before the check, so all images are attempted even
                    // after one fails. Any null result reports the upload error.
                    if (images.toList().map { viewModel.addInsuranceDocumentImage(insuranceId, it) }
                            .any { it == null }) {
                        return false to imageUploadErrorMessage
                    }

                    // Skipped if the step update model is null. It is set before
                    // updateRegistrationStep runs.
                    viewModel.registrationStepUpdateModel?.insuranceDocumentId = addedInsurance.id

                    return viewModel.updateRegistrationStep() to null
                } catch (t: Throwable) {
                    t.printStackTrace()
                }

                return false to null
            }

            override fun leaveScreen() {
                launch {
                    val updateStepResult = viewModel.updateRegistrationStep()
                    // On failure the user stays on this screen and sees a generic error snackbar.
                    if (updateStepResult) {
                        registrationActivity.viewModel.moveToNextStep()
                    } else {
                        view.snackbar(R.string.error_unknown)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
