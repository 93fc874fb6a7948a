/*
 * Holds client-wide session state as properties delegated to lazySafePaper under ClientPrefs keys,
 * several of which run a callback when assigned. Setters chain into one another: a branch deep
 * link can update the rooftop, referral, ids and promo code in a background coroutine, and
 * clearing the phone number clears the verification id, which clears its timestamp. Login state
 * comes from the stored cookies. logOut calls the server, then wipes user fields and cached keys
 * before clearing the cookie jar.
 */
package com.mivatia.clutch.util

import androidx.lifecycle.MutableLiveData
import com.mivatia.clutch.ClientApplication
import com.mivatia.clutch.rewrite.data.OfflineCacheKey
import com.mivatia.clutch.rewrite.data.models.BranchDeepLinkData
import com.mivatia.clutch.rewrite.data.models.CustomerSkin
import com.mivatia.clutch.rewrite.data.models.PreRegistration
import com.mivatia.clutch.rewrite.data.models.Rooftop
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.network.SecurePersistentCookieJar
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.util.extensions.updateIntercomUserAttr
import com.mivatia.shared.util.BKG
import com.mivatia.shared.util.UI
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.orNull
import com.mivatia.shared.util.extensions.plusAssign
import com.github.leonardoxh.keystore.CipherStorage
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime
import java.util.UUID

object ClientPreferences {

    @Deprecated("")
    private var preferenceListeners: ArrayList<PreferenceChangeListener> = ArrayList()

    lateinit var cipherStorage: CipherStorage
    var anonymousId: String by lazySafePaper(ClientPrefs.AnonymousId, defaultValue = UUID.randomUUID().toString())
    /**
     * Declared after anonymousId because its default reads anonymousId while the object
     * initialises.
     */
    var deviceId: String by lazySafePaper(ClientPrefs.DeviceId, defaultValue = anonymousId)
    var persistingCookies: MutableList<String>? by lazySafePaper(ClientPrefs.Cookies)
    var preRegistration: PreRegistration? by lazySafePaper(ClientPrefs.PreRegistration)
    var customerSkin: CustomerSkin? by lazySafePaper(ClientPrefs.CustomerSkin) {
        ClientApplication.setIntercomKeys(it?.keys?.intercom)
        preferenceChanged(ClientPrefs.CustomerSkin)
    }

    var branchDeepLinkData: BranchDeepLinkData? by lazySafePaper(ClientPrefs.BranchDeepLinkData) { deepLinkData ->
        deepLinkData?.let { (rooftopId, referralId, anonymousId, promoCode) ->
            GlobalScope.launch {
                val newRooftop = rooftopId?.let { ClutchService.getRooftopById(it).data }
                // The rooftop is replaced only when the id differs, so its Intercom callbacks do
                // not fire again for the same rooftop.
                newRooftop?.takeIf { it.id != rooftop?.id }?.let { rooftop = it }
                referralId?.let { RegistrationDataStore.Auth.referralId += it }
                // A deep-link anonymous id overwrites both deviceId and anonymousId.
                anonymousId?.let { deviceId = it; ClientPreferences.anonymousId = it }
                promoCode?.let { ClientPreferences.promoCode = it }
            }
        }
    }

    /**
     * A non-empty id stamps the current time; a null or empty id clears the timestamp.
     */
    var phoneVerificationId: String? by lazySafePaper(ClientPrefs.PhoneVerificationId, onSetCallback = {
        phoneVerificationTimeStamp = if (it?.isNotNullOrEmpty() == true) LocalDateTime.now() else null
    })
    private var phoneVerificationTimeStamp: LocalDateTime? by lazySafePaper(ClientPrefs.PhoneVerificationTimeStamp)
    /**
     * A null or empty number clears the verification id, which through its own callback also
     * clears the timestamp.
     */
    var userPhoneNumber: String? by lazySafePaper(ClientPrefs.PhoneNumber, onSetCallback = { it.isNullOrEmpty().takeIf { it }?.let { phoneVerificationId = null } })
    var customerId: String? = null

    var rooftop: Rooftop? by lazySafePaper(ClientPrefs.Rooftop, onSetCallback = {
        updateIntercomUserAttr { withCustomAttribute("rooftopId", it?.id) }
        updateIntercomUserAttr { withCustomAttribute("Rooftop Name", rooftopName) }
    })

    val rooftopId: String?
        get() = rooftop?.id.orNull()

    // Fetches the customer skin in the background when it is not cached yet
    val customerName: String?
        get() {
            val skin = customerSkin
            // When the skin is missing, this call returns null; only a later read can see the
            // fetched name.
            if (skin == null) GlobalScope.launch(BKG) { customerSkin = ClutchService.getCustomerSkin() }
            return skin?.alternateNames?.consumerDisplayName.orNull()
        }

    val rooftopName: String?
        get() = if (rooftop?.alternateNames?.consumerDisplayName.isNotNullOrEmpty()) rooftop?.alternateNames?.consumerDisplayName else rooftop?.name

    val rooftopTimezone: DateTimeZone
        get() = run {
            val id = rooftop?.timezone.orNull()
            // An id that forID rejects throws, and the device default zone is used instead.
            kotlin.runCatching { DateTimeZone.forID(id) }.getOrDefault(DateTimeZone.getDefault())
        }

    var unhandledHttpCode = MutableLiveData<Int>()
    var promoCode: String? by lazySafePaper(ClientPrefs.PromoCode)
    val isLoggedIn: Boolean get() = persistingCookies.isNullOrEmpty().not()
    /**
     * Valid only with a phone number and a timestamp less than an hour old; for example, a 10:00
     * stamp passes until 11:00. A failed check also clears the verification id and its timestamp.
     */
    fun isPhoneVerificationValid(): Boolean = (userPhoneNumber.isNotNullOrEmpty() && phoneVerificationTimeStamp?.plusHours(1)?.isAfter(LocalDateTime.now()) == true).also { if (!it) phoneVerificationId = null }

    private fun clearExistingUser() {
        phoneVerificationId = null
        userPhoneNumber = null
        persistingCookies = null
        RegistrationDataStore.Auth.guestSessionToken += null
        anonymousId?.let { deviceId = it } ?: run { deviceId = UUID.randomUUID().toString() }
        // Each removal is wrapped on its own, so one failing key does not stop the rest.
        OfflineCacheKey.values().forEach { key -> cipherStorage.runCatching { removeKey(key.name) } }
    }

    suspend fun logOut() {
        // If the server logout throws, nothing local is cleared.
        ClutchService.logout()
        clearExistingUser()
        SecurePersistentCookieJar.clear()
    }

    @Deprecated("")
    internal fun preferenceChanged(key: ClientPrefs) {
        // Listeners run later on the UI dispatcher, not inside the setter that triggered them.
        GlobalScope.launch(UI) { preferenceListeners.forEach { it.onPreferenceChanged(key) } }
    }

    @Deprecated("")
    fun addChangeListener(changeListener: PreferenceChangeListener) {
        // A listener that is already registered is not added a second time.
        if (!preferenceListeners.contains(changeListener)) preferenceListeners.add(changeListener)
    }

    @Deprecated("")
    fun removeChangeListener(changeListener: PreferenceChangeListener) {
        preferenceListeners.remove(changeListener)
    }
}
