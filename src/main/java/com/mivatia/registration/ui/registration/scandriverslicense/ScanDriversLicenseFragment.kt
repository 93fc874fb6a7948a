/*
 * Drives the driver's license registration step. The user accepts terms, then either opens the
 * scanning flow after a Google Play services check or, when the backup method is on, picks front
 * and back photos that are uploaded through the registration repository. initNorrilin turns the
 * backup method on when credentials or context are missing or when SDK setup fails. The two image
 * views' checked states feed backupMethodIsComplete, which joins termsAccepted and
 * viewModel.standardMethodIsComplete in licenseStepIsComplete to show the Next button. Next copies
 * the scanned fields into registrationStepUpdateModel, saves them, and moves on only on success.
 */
package com.mivatia.registration.ui.registration.scandriverslicense

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import com.norrilin.acuantcommon.initializer.NorrilinInitializer
import com.norrilin.acuantcommon.initializer.INorrilinPackageCallback
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantimagepreparation.initializer.ImageProcessorInitializer
import com.mivatia.registration.R
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.ui.base.BaseRegistrationFragment
import com.mivatia.registration.util.extensions.IntercomRegistrationStep
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.ui.customview.UserProvidedImageView
import com.mivatia.shared.util.PhotoPickerHelper
import com.mivatia.shared.util.extensions.alert
import com.mivatia.shared.util.extensions.asRequestCode
import com.mivatia.shared.util.extensions.debugOnly
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.onLongClick
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.primaryButton
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.visible
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.button.MaterialButton

class ScanDriversLicenseFragment : BaseRegistrationFragment(R.layout.fragment_scan_drivers_license) {
    override val logTag = "RegisterLicense"
    override val intercomRegistrationStep = IntercomRegistrationStep.RegisterLicense
    override val animateLayoutChanges = true

    /**
     * This is scoped to the activity, so backupMethodEnabled, the attempt count and the scanned
     * document outlive this fragment's view. They are shared with other fragments of the same
     * activity that request this type.
     */
    internal val viewModel by activityViewModels<ScanDriversLicenseViewModel>()

    /**
     * Upload handler for both photo views. It shows the spinner and disables both containers and
     * their direct children while one image is sent, so the containers take no input mid-upload.
     * It then picks the front or back upload by comparing requestCode with each container id's
     * asRequestCode.
     */
    override val photoPickerHelper by with(PhotoPickerHelper) {
        photoPickerHelper { requestCode, image ->
            registrationActivity.showProgressSpinner()
            val frontLicense = requireView().findViewById<UserProvidedImageView>(R.id.scanDriversLicense_licenseContainerFront)
            setChildrenIsEnabled(frontLicense, false)
            val backLicense = requireView().findViewById<UserProvidedImageView>(R.id.scanDriversLicense_licenseContainerBack)
            setChildrenIsEnabled(backLicense, false)
            // A prefilled scan id takes priority, then the one this step already holds, so front and
            // back go to one scan. Only when there is none is a backup-method scan created, and its
            // id is then read back from registrationStepUpdateModel. If creation fails or returns
            // no norrilinResultId, registrationId stays null here.
            var registrationId = registrationViewModel.prefillRegistrationModel?.licenseScanId
                ?: viewModel.registrationStepUpdateModel?.licenseScanId
            if (registrationId == null) {
                // The created id lands only in registrationStepUpdateModel, so if that model is
                // null the id is dropped.
                registrationViewModel.registrationRepository.createBackupMethodScan(registrationViewModel.registrationId).onSuccess {
                    it?.norrilinResultId?.let {
                        viewModel.registrationStepUpdateModel?.licenseScanId = it
                    }
                }
            }
            registrationId = registrationId ?: viewModel.registrationStepUpdateModel?.licenseScanId
            if (requestCode == R.id.scanDriversLicense_licenseContainerFront.asRequestCode) {
                // Success checks the front view, which triggers backupMethodIsComplete's listener.
                // Failure shows the repository's message or, when that is null, the generic retry
                // text.
                val imageResult = registrationViewModel.registrationRepository.uploadBackupMethodImageFront(registrationId, image).onSuccess { frontLicense.isChecked = true }
                imageResult.onFailureWithMessage { errorMessage: String? ->
                    frontLicense.snackbar(errorMessage ?: context?.strings?.get(R.string.oops_something_went_wrong_please_try_again))
                }
            } else if (requestCode == R.id.scanDriversLicense_licenseContainerBack.asRequestCode) {
                val imageResult = registrationViewModel.registrationRepository.uploadBackupMethodImageBack(registrationId, image).onSuccess { backLicense.isChecked = true }
                imageResult.onFailureWithMessage { errorMessage: String? ->
                    backLicense.snackbar(errorMessage ?: context?.strings?.get(R.string.oops_something_went_wrong_please_try_again))
                }
            }
            // This runs after either branch, and also when requestCode matches neither container,
            // in which case nothing is uploaded.
            registrationActivity.hideProgressSpinner()
            setChildrenIsEnabled(frontLicense, true)
            setChildrenIsEnabled(backLicense, true)
        }
    }

    /**
     * A null LiveData value counts as disabled.
     */
    private val backupMethodEnabled
        get() = viewModel.backupMethodEnabled.value == true

    /**
     * True only when both the front and back views are checked, and recomputed on every checked
     * change of either. It is built lazily with requireView, so it must first be read after the
     * view exists, and its listeners stay bound to that view. distinctUntilChanged drops repeated
     * values, so checking front while back is unchecked emits nothing new.
     */
    private val backupMethodIsComplete: LiveData<Boolean> by lazy {
        MutableLiveData(false).also { data ->
            fun MutableLiveData<Boolean>.update() {
                data += requireView().findViewById<UserProvidedImageView>(R.id.scanDriversLicense_licenseContainerFront).isChecked &&
                        requireView().findViewById<UserProvidedImageView>(R.id.scanDriversLicense_licenseContainerBack).isChecked
            }
            requireView().findViewById<UserProvidedImageView>(R.id.scanDriversLicense_licenseContainerFront).addOnCheckedChangeListener { _, _ ->
                data.update()
            }
            requireView().findViewById<UserProvidedImageView>(R.id.scanDriversLicense_licenseContainerBack).addOnCheckedChangeListener { _, _ ->
                data.update()
            }
        }.distinctUntilChanged()
    }

    /**
     * Example: terms accepted, backup false and standard true gives true, while terms not accepted
     * gives false whatever the methods say. A null source value counts as false, and the mediator
     * has no value until an observed source emits.
     */
    private val licenseStepIsComplete: LiveData<Boolean> by lazy {
        MediatorLiveData<Boolean>().also { data ->
            fun MediatorLiveData<Boolean>.update() {
                data += termsAccepted.value == true && (backupMethodIsComplete.value == true || viewModel.standardMethodIsComplete.value == true)
            }
            data.addSource(termsAccepted) { _ -> data.update() }
            data.addSource(backupMethodIsComplete) { _ -> data.update() }
            data.addSource(viewModel.standardMethodIsComplete) { _ -> data.update() }
        }
    }

    /**
     * This reads view with a safe call. Its first read is in onViewCreated, where the view exists,
     * and the lazy value then keeps the single checkbox listener attached to that view.
     */
    internal val termsAccepted: LiveData<Boolean> by lazy {
        MutableLiveData(false).also {
            view?.findViewById<MaterialButton>(R.id.scanDriversLicense_checkboxAcknowledgementTerms)?.addOnCheckedChangeListener { _, isChecked -> it += isChecked }
        }
    }

    /**
     * Falls back to the backup photo method instead of the scanner whenever the stored
     * registration has no credential pair or the fragment has no context. Otherwise it configures
     * the scanning SDK with that pair and a fixed set of service endpoints.
     */
    private fun initNorrilin() {
        val registration = RegistrationDataStore.Registration.registrationData.value
        val credentials = registration?.norrilinKeys
        val context = context
        if (credentials == null || context == null) {
            viewModel.backupMethodEnabled += true
            return
        }
        val (username, password) = credentials
        Credential.initialize(
                username,
                password,
                "",
                "https://frm.norrilin.net",
                "https://services.assureid.net",
                "https://medicscan.norrilin.net",
                "https://us.passlive.norrilin.net",
                "https://acas.norrilin.net",
                "https://ozone.norrilin.net"
        )
        // The result comes through the callback. Success only logs, while failure logs each
        // error's code and message and turns the backup method on.
        NorrilinInitializer.initialize("", context, listOf(ImageProcessorInitializer()), object : INorrilinPackageCallback {
            override fun onInitializeSuccess() {
                v("Yay! Norrilin initialized successfully.")
            }

            override fun onInitializeFailed(errorList: List<Error>) {
                for (error in errorList) {
                    e("Norrilin Error: ${error.code}: ${error.message}")
                }
                viewModel.backupMethodEnabled += true
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        registrationActivity.hideProgressSpinner()

        initNorrilin()

        view.findViewById<TextView>(R.id.scanDriversLicense_prompt).bindToTextOrGone(viewModel.scanDriversLicensePrompt)
        view.findViewById<TextView>(R.id.scanDriversLicense_terms).bindToTextOrGone(viewModel.licenseTerms)

        view.findViewById<MaterialButton>(R.id.scanDriversLicense_checkboxAcknowledgementTerms).onClick { }

        // When backup is on, this shows the photo container and hides the scan button.
        viewModel.backupMethodEnabled.watch { backupMethodEnabled ->
            view.findViewById<ConstraintLayout>(R.id.scanDriversLicense_selectLicenseContainer).visible(backupMethodEnabled)
            view.findViewById<Button>(R.id.scanDriversLicense_scanLicenseButton).gone(backupMethodEnabled)
        }

        // This reads backupMethodEnabled's current value without observing it, so the photo
        // container shows only if terms are accepted and backup is on at the moment terms change.
        // The scan button is usable only after acceptance.
        termsAccepted.watch { isChecked ->
            view.findViewById<Button>(R.id.scanDriversLicense_checkboxAcknowledgementTerms).text = context.strings.get(if (isChecked) R.string.accepted else R.string.accept)
            view.findViewById<Button>(R.id.scanDriversLicense_scanLicenseButton).isEnabled = isChecked
            view.findViewById<ConstraintLayout>(R.id.scanDriversLicense_selectLicenseContainer).visible(isChecked && backupMethodEnabled)
        }

        // Next is shown and enabled together, only while the step counts as complete.
        licenseStepIsComplete.watch {
            view.findViewById<Button>(R.id.scanDriversLicense_nextButton).visible(it)
            view.findViewById<Button>(R.id.scanDriversLicense_nextButton).isEnabled = it
        }

        view.findViewById<Button>(R.id.scanDriversLicense_scanLicenseButton).run {
            // A long-press skips the scanner and switches straight to the backup photo method.
            onLongClick {
                viewModel.backupMethodEnabled += true
            }

            // shouldOfferUpdate is 0 when both Play services version thresholds are met. Met
            // thresholds with availability SUCCESS open the steps modal, and met thresholds with
            // an error the user cannot resolve switch to backup. Anything else offers an update.
            // Once numberOfFailedAttempts reaches 2, any further such tap sets it to 3 and shows
            // nothing.
            onClick {
                val googleApiAvailability = GoogleApiAvailability.getInstance()
                val googlePlayChannelOrigin = 12451000
                val googlePlayServicesResult = googleApiAvailability.isGooglePlayServicesAvailable(this@ScanDriversLicenseFragment.context)
                // The scanner needs both a recent Play Services APK and client library
                val isGooglePlayUpdated = googleApiAvailability.getApkVersion(this@ScanDriversLicenseFragment.context) >= 203915046 &&
                        googleApiAvailability.getClientVersion(this@ScanDriversLicenseFragment.context) >= googlePlayChannelOrigin
                val shouldOfferUpdate = if (isGooglePlayUpdated) 0 else 1
                if (shouldOfferUpdate == 0 && googlePlayServicesResult == ConnectionResult.SUCCESS) {
                    navController.navigateSafely(
                        ScanDriversLicenseFragmentDirections.actionScanDriversLicenseFragmentToScanDriversLicenseStepsModal()
                    )
                } else if (shouldOfferUpdate == 0 && !googleApiAvailability.isUserResolvableError(googlePlayServicesResult)) {
                    viewModel.backupMethodEnabled += true
                } else {
                    if (viewModel.numberOfFailedAttempts >= 2) {
                        viewModel.numberOfFailedAttempts = 3
                        return@onClick
                    }
                    this@ScanDriversLicenseFragment.context.alert {
                        setTitle(R.string.common_google_play_services_update_title)
                        setMessage(R.string.update_play_services_then_complete_registration)
                        primaryButton(R.string.common_google_play_services_update_button) {
                            // Ends the registration activity, then opens the Play services store
                            // page restricted to the Play Store app package, and counts one more
                            // failed attempt.
                            registrationActivity.finish()
                            startActivity(Intent(Intent.ACTION_VIEW).apply {
                                data = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")
                                setPackage("com.android.vending")
                            })
                            viewModel.numberOfFailedAttempts += 1
                        }
                    }
                }
            }
        }

        // Inside debugOnly, long-pressing the terms button resets the attempt count and switches
        // the backup method back off.
        context.debugOnly {
            view.findViewById<MaterialButton>(R.id.scanDriversLicense_checkboxAcknowledgementTerms).onLongClick {
                viewModel.numberOfFailedAttempts = 0
                viewModel.backupMethodEnabled += false
            }
        }

        // One helper serves both views, and the callback tells them apart by requestCode.
        view.findViewById<UserProvidedImageView>(R.id.scanDriversLicense_licenseContainerBack).photoPickerHelper = photoPickerHelper
        view.findViewById<UserProvidedImageView>(R.id.scanDriversLicense_licenseContainerFront).photoPickerHelper = photoPickerHelper

        // Disabling Next first blocks repeat taps while the save runs. It stays disabled on
        // success and is re-enabled only when updateRegistrationStep returns false.
        view.findViewById<Button>(R.id.scanDriversLicense_nextButton).onClick { val buttonNext = this
            buttonNext.isEnabled = false
            launch {
                // Each scanned field is copied only when present, so with no scanned document
                // registrationStepUpdateModel keeps its existing values.
                viewModel.norrilinDocument?.id?.let {
                    viewModel.registrationStepUpdateModel?.licenseScanId = it
                }
                viewModel.norrilinDocument?.documentData?.firstName?.let {
                    viewModel.registrationStepUpdateModel?.firstName = it
                }
                viewModel.norrilinDocument?.documentData?.lastName?.let {
                    viewModel.registrationStepUpdateModel?.lastName = it
                }
                viewModel.norrilinDocument?.documentData?.documentAddress?.let {
                    viewModel.registrationStepUpdateModel?.homeAddress = it
                }

                if (viewModel.updateRegistrationStep()) {
                    registrationActivity.viewModel.moveToNextStep()
                } else {
                    buttonNext.isEnabled = true
                    buttonNext.snackbar(R.string.error_unknown)
                }
            }
        }
    }
}

/**
 * Enables or disables the group and its direct children only, so deeper descendants keep their
 * state.
 */
private fun setChildrenIsEnabled(group: ViewGroup, enabled:Boolean) = with(group) {
    isEnabled = enabled
    children.forEach { it.isEnabled = enabled }
}
