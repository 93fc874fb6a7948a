/*
 * Backs the landing screen: it loads the landing text, the minimum app version, the country code
 * and the password rules as remote live data, and it decides whether the user may continue.
 * loginUser checks the minimum version first. It logs in only when both credentials are given and
 * no update is needed, then either logs the user out or refreshes the stored rooftop.
 * makeNetworkCall wraps any call and toggles networkCallActive around it.
 */
package com.mivatia.clutch.rewrite.ui.landing

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.data.RegistrationRepository
import com.mivatia.registration.network.registrationApi
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.ui.base.viewmodel.BaseViewModel
import com.mivatia.shared.util.RemoteLiveData
import com.mivatia.shared.util.extensions.isNotNull
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.rangeTo
import com.mivatia.shared.util.suspendWithMinTime

class LandingViewModel : BaseViewModel() {

    val topToBottomInsetPair = MutableLiveData<Pair<Int, Int>>()

    val networkCallActive = MutableLiveData(false)

    val landingPageData by RemoteLiveData(viewModelScope) { ClutchService.getLandingPageData()?.text }
    val minAppVersion by RemoteLiveData(viewModelScope) { ClutchService.checkAppVersion() }
    val primaryCustomerCountryCode by RemoteLiveData(viewModelScope) { ClutchService.primaryCustomerCountryCode() }

    private val registrationRepository by lazy {
        RegistrationRepository.getInstance(
            registrationApi
        )
    }
    private val registrationData by RemoteLiveData(viewModelScope) {
        registrationRepository.getRegistrationData(
            ProductType.SUBSCRIPTION,
            ClientPreferences.rooftop?.id
        )
    }
    /**
     * Falls back to an empty list when the registration data or its requirements field is null.
     */
    val passwordRequirements = registrationData.rangeTo { it?.passwordRequirements ?: emptyList() }
    val passwordPrompt = registrationData.rangeTo {
        it?.registrationPrompts?.createPassword?.requirements.orEmpty()
    }

    suspend fun loginUser(
        email: String? = null, password: String? = null,
        onLogin: ((loggedIn: Boolean, message: String?) -> Boolean)? = null
    ): Boolean {
        // Without both credentials, the call only checks the existing session.
        val wantsLogin = !email.isNullOrEmpty() && !password.isNullOrEmpty()
        val minAppVersion = ClutchService.checkAppVersion()

        var updateRequired = false
        // A required update always blocks. Without credentials, any non-null version response also
        // blocks, so required=false with no email still sets updateRequired and passes its prompt
        // to onLogin.
        var version = if (minAppVersion?.required == true) {
            updateRequired = true
            minAppVersion.prompt
        } else if (!wantsLogin && minAppVersion.isNotNull()) {
            updateRequired = true
            minAppVersion?.prompt
        } else null

        var deviceId: String? = null

        if (!updateRequired) {
            if (wantsLogin) {
                // The login response message replaces version, so onLogin receives that message
                // instead of an update prompt.
                ClutchService.login(email, password).also {
                    deviceId = it.data?.driverId
                    version = it.message
                }
            }
        }
        // Once logged in, the guest session token is set to null.
        if (ClientPreferences.isLoggedIn) {
            RegistrationDataStore.Auth.guestSessionToken.plusAssign(null)
        }

        // Success needs no pending update, plus either a logged-in session or, without
        // credentials, a stored rooftop.
        val result = !updateRequired && (ClientPreferences.isLoggedIn || (!wantsLogin && ClientPreferences.rooftop != null))


        if (!result) {
            ClientPreferences.logOut()
        } else {
            if (ClientPreferences.isLoggedIn) {
                ClutchService.getRooftopsForDriverAccount().apply {
                    onSuccess {
                        // Only the first rooftop returned is used. When it has the same id as the
                        // stored one, it replaces it only if the opening hours differ.
                        val new = it.orEmpty().firstOrNull()
                        if (deviceId.isNotNullOrEmpty()) {
                            ClientPreferences.deviceId = deviceId!!
                        }
                        if (ClientPreferences.rooftop?.id == new?.id) {
                            // check for open hours
                            if (ClientPreferences.rooftop?.hoursOfOperation != new?.hoursOfOperation) ClientPreferences.rooftop =
                                new
                        } else ClientPreferences.rooftop = new
                    }
                }
            }
        }

        // Returns the callback's answer, or false when no callback is given.
        return onLogin?.invoke(result, version) ?: false
    }

    suspend fun <T> makeNetworkCall(
        withMinimumTime: Boolean = true,
        apiCall: suspend () -> T
    ) = apiCall.run {
        // The flag is true while apiCall runs and is set back to false after its result is
        // returned.
        networkCallActive.plusAssign(true)
        (if (withMinimumTime) suspendWithMinTime { apiCall() } else apiCall()).also { networkCallActive.plusAssign(false) }
    }
}
