/*
 * Runs a multi-step registration flow for a driver. initRegistrationSetup must run once
 * extraRegistrationData is set. It loads registration data and the driver's step list from the
 * repository, builds a registration model and saves it in the shared data store, uploads booking
 * data for some product types, and then shows the first step. Steps move between two deques and
 * the current-step LiveData, and progress is recomputed after each move. completeRegistration
 * later submits the stored model.
 */
package com.mivatia.registration.ui.registration

import androidx.lifecycle.MutableLiveData
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.data.RegistrationRepository
import com.mivatia.registration.data.model.RegistrationComplete
import com.mivatia.registration.data.model.RegistrationModel
import com.mivatia.registration.data.model.RegistrationStep
import com.mivatia.registration.network.registrationApi
import com.mivatia.registration.util.extensions.updateIntercomUserAttr
import com.mivatia.shared.data.ApiCall
import com.mivatia.shared.ui.base.viewmodel.BaseViewModel
import com.mivatia.shared.util.extensions.asStack
import com.mivatia.shared.util.extensions.plusAssign
import java.util.ArrayDeque

class RegistrationViewModel : BaseViewModel() {


    var extraRegistrationData: RegistrationDataStore.ExtraRegistrationData? = null

    val registrationRepository: RegistrationRepository by lazy {
        RegistrationRepository.getInstance(registrationApi)
    }

    /**
     * Fraction of the flow reached: the current step's position divided by the total step count.
     * For example, 2 done and 3 to do gives (2+1)/(2+1+3) = 0.5.
     */
    val progress = MutableLiveData<Float>()
    /**
     * Visited steps, with the most recent at the end; moveToPrevStep takes from the end.
     */
    private val stepsDone = ArrayDeque<RegistrationStep>()
    /**
     * Remaining steps, with the next one at the front; going back pushes the current step onto the
     * front again.
     */
    private var stepsToDo = ArrayDeque<RegistrationStep>()
    private var primaryDriverSteps: List<RegistrationStep> = emptyList()
    private var secondaryDriverSteps: List<RegistrationStep> = emptyList()
    var currentStep = MutableLiveData<RegistrationStep>()

    val prefillRegistrationModel: RegistrationModel?
        get() = RegistrationDataStore.Registration.prefillRegistrationModel.value

    val productType: ProductType?
        get() = extraRegistrationData?.productType

    val registrationId: String?
        get() = prefillRegistrationModel?.id

    val rooftopId: String?
        get() = RegistrationDataStore.Auth.rooftopId.value

    val isSecondaryDriver: Boolean
        get() = extraRegistrationData?.isSecondaryDriver == true

    suspend fun completeRegistration(): ApiCall<RegistrationComplete> {
        // A password made only of asterisks is a masked placeholder and is not sent
        return registrationRepository.completeRegistration(
            registrationId = registrationId, registrationRequest = prefillRegistrationModel?.let {
                // The match must cover the whole password, so "***" is dropped but "a**" is kept;
                // an empty string does not match because + needs at least one asterisk.
                if (it.password?.matches(Regex("\\*+")) == true) it.copy(password = null) else it
            }
        )
    }

    suspend fun initRegistrationSetup() {
        // With no extra data, nothing is loaded and no step is set.
        val data = extraRegistrationData ?: return

        val productType = productType
        val isSubscription = productType == ProductType.SUBSCRIPTION

        RegistrationDataStore.Registration.registrationData += registrationRepository.getRegistrationData(productType, rooftopId)

        val regSteps = registrationRepository.getDriverRegistrationSteps(
            productType = productType,
            driverType = if (isSecondaryDriver)
                "secondary"
            else
                "primary"
        )


        // Account and password steps are dropped only when skipAccountCreation is true; null or
        // false keeps them.
        fun filterStep (step: RegistrationStep): Boolean =
            when {
                step == RegistrationStep.CREATE_ACCOUNT ->
                    data.skipAccountCreation != true
                step == RegistrationStep.CREATE_PASSWORD ->
                    data.skipAccountCreation != true
                else ->
                    true
            }

        // Null entries are removed, and a missing list becomes empty, so the step deques never
        // hold nulls.
        primaryDriverSteps = regSteps?.primaryDriverSteps?.filterNotNull()
            ?.filter { filterStep(it) } ?: emptyList()
        secondaryDriverSteps = regSteps?.secondaryDriverSteps?.filterNotNull()
            ?.filter { filterStep(it) } ?: emptyList()

        // Only the list for this driver type feeds the flow; the other list is stored but not used
        // here.
        stepsToDo = if (data.isSecondaryDriver == true) {
            secondaryDriverSteps.asStack() ?: ArrayDeque()
        } else {
            primaryDriverSteps.asStack() ?: ArrayDeque()
        }

        // Starts from the prefilled model if there is one, then overwrites these fields either
        // way; productId is kept only for SUBSCRIPTION and is null otherwise.
        val model = (prefillRegistrationModel ?: RegistrationModel(
            product = productType,
            rooftopId = rooftopId.orEmpty()
        )).copy(
            product = productType,
            rooftopId = rooftopId.orEmpty(),
            driverType =
            if (isSecondaryDriver)
                "secondary"
            else
                "primary",
            phoneNumber = data.phoneNumber,
            discountPackageId = data.discountPackageId,
            productId = data.productId.takeIf { isSubscription },
            preRegistrationId = data.preRegistrationId,
        )

        updateIntercomUserAttr {
            withCustomAttribute("Secondary", isSecondaryDriver)
        }

        // An existing id means the saved model is updated and its returned password is cleared;
        // with no id, a new registration is created.
        RegistrationDataStore.Registration.prefillRegistrationModel += if (!registrationId.isNullOrBlank()) {
            registrationRepository.updateRegistrationStep(registrationId ?: "", model)?.copy(
                password = null
            )
        } else {
            registrationRepository.createRegistration(model)
        }

        if (registrationId.isNullOrBlank()) {
            RegistrationDataStore.Registration.prefillRegistrationModel += registrationRepository.createRegistration(model)
        }

        // Only single-VIN subscriptions and rentals upload booking data, each from its own field
        // of the extra data; other types skip the upload.
        when (productType) {
            ProductType.SINGLE_VIN_SUBSCRIPTION -> {
                registrationRepository.uploadPreRegistrationBooking(
                    registrationId = registrationId,
                    productType = productType,
                    bookingRegistrationData = data.singleVin
                )
            }
            ProductType.RENTAL -> {
                registrationRepository.uploadPreRegistrationBooking(
                    registrationId = registrationId,
                    productType = productType,
                    bookingRegistrationData = data.odr
                )
            }
            else -> { }
        }

        // Runs last so the first step is shown only after the model and bookings are saved.
        moveToNextStep()
    }

    fun moveToNextStep() {
        // On the first call there is no current step, so nothing is pushed to stepsDone.
        currentStep.value?.let {
            stepsDone.addLast(it)
        }
        currentStep += stepsToDo.pollFirst()
        progress += (stepsDone.size+1).toFloat() / (stepsDone.size+1 + stepsToDo.size)
    }

    /**
     * Returns false on the first step, where there is nothing to go back to; the current step is
     * then left as it is.
     */
    fun moveToPrevStep(): Boolean {
        if (stepsDone.isEmpty()) {
            return false
        }

        currentStep.value?.let {
            stepsToDo.addFirst(it)
        }
        currentStep += stepsDone.pollLast()
        progress += (stepsDone.size+1).toFloat() / (stepsDone.size+1 + stepsToDo.size)

        return true
    }

    /**
     * True when the current step is the last one, because no steps remain queued after it.
     */
    val isOnLastStep: Boolean
        get() = stepsToDo.isEmpty()
}
