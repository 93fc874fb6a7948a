/*
 * Keeps process-wide registration and auth state in one singleton: the HTTP clients,
 * keystore-backed cipher storage and LiveData holders. init must run before anything reads
 * okHttpClient, retrofit or cipherStorage, because lateinit properties throw until they are
 * assigned. init then restores each persisted holder through loadValue and pushes the caller's
 * identifiers into Auth. Registration.clearData later deletes the persisted entries, including
 * Auth's guest token.
 */
package com.mivatia.registration.data

import android.app.Activity
import android.content.Context
import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import com.mivatia.registration.data.model.OdrBookingRegistrationData
import com.mivatia.registration.data.model.RegistrationData
import com.mivatia.registration.data.model.RegistrationModel
import com.mivatia.registration.data.model.SingleVinBookingRegistrationData
import com.mivatia.shared.data.PersistableLiveData
import com.mivatia.shared.util.extensions.plusAssign
import com.github.leonardoxh.keystore.CipherStorage
import com.github.leonardoxh.keystore.CipherStorageFactory
import kotlinx.android.parcel.Parcelize
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object RegistrationDataStore {

    lateinit var okHttpClient: OkHttpClient
    lateinit var retrofit: Retrofit

    lateinit var cipherStorage: CipherStorage

    fun init(
        context: Context,
        okHttpClient: OkHttpClient,
        retrofit: Retrofit,
        customerId: String?,
        rooftopId: String?,
        rooftopName: String?,
        country: String?
    ) {
        RegistrationDataStore.okHttpClient = okHttpClient
        RegistrationDataStore.retrofit = retrofit

        // The cipher storage is built only on the first init and reused after that, while both
        // clients are replaced on every call; it takes the application context so the singleton
        // does not hold the caller's context.
        if (!::cipherStorage.isInitialized) {
            cipherStorage = CipherStorageFactory.newInstance(context.applicationContext)
        }

        with(Registration) {
            prefillRegistrationModel.loadValue(RegistrationModel::class.java)
            // javaObjectType yields the boxed Boolean and Integer classes, which match the
            // nullable generic types the holders store, rather than the primitive classes.
            ssn4Submitted.loadValue(Boolean::class.javaObjectType)
            norrilinNumberOfAttempts.loadValue(Int::class.javaObjectType)
            norrilinDoneForRegistrationId.loadValue(String::class.java)
        }
        with(Auth) {
            guestSessionToken.loadValue(String::class.java)
            this.customerId += customerId
            this.rooftopId += rooftopId
            this.rooftopName += rooftopName
            this.country += country
        }
    }

    /**
     * Parcelize generates the Parcelable code from the constructor properties; only productType,
     * phoneNumber and the success activity class are required, and every other property defaults
     * to null.
     */
    @Parcelize
    data class ExtraRegistrationData(
        val productType: ProductType,
        val phoneNumber: String,
        val activityToLaunchOnRegistrationSuccess: Class<out Activity>,
        val productImage: String? = null,
        val productDescription: String? = null,
        val productId: String? = null,
        val isSecondaryDriver: Boolean? = null,
        val skipAccountCreation: Boolean? = null,
        val discountPackageId: String? = null,
        val odr: OdrBookingRegistrationData? = null,
        val singleVin: SingleVinBookingRegistrationData? = null,
        val preRegistrationId: String? = null,
        val preselectedVehicleId: String? = null
    ) : Parcelable

    object Registration {
        val registrationData = MutableLiveData<RegistrationData>()
        val prefillRegistrationModel = PersistableLiveData<RegistrationModel>("prefill_registration_model")
        val ssn4Submitted = PersistableLiveData<Boolean>("ssn4_submitted")
        val norrilinNumberOfAttempts = PersistableLiveData<Int>("norrilin_number_of_attempts")
        val norrilinDoneForRegistrationId = PersistableLiveData<String>("norrilin_done_for_registration_id")
        val shouldScheduleFirstDeliveryForProduct = MutableLiveData<ProductType>()
        val productType = MutableLiveData<ProductType>()



        /**
         * Only the four persisted registration values and the guest token lose their stored keys
         * here; productType, shouldScheduleFirstDeliveryForProduct and Auth's in-memory values
         * keep whatever they hold.
         */
        fun clearData() {
            for (liveData in listOf(
                prefillRegistrationModel,
                ssn4Submitted,
                norrilinNumberOfAttempts,
                norrilinDoneForRegistrationId,
                Auth.guestSessionToken
            )) {
                liveData.removeKey()
            }
            registrationData += null
        }

        /**
         * Copies only id, product and rooftopId from the prefill model, and returns null while no
         * prefill value is present.
         */
        fun getRegistrationModelRequest() = prefillRegistrationModel.value?.run { RegistrationModel(id, product, rooftopId) }
    }

    object Auth {
        val guestSessionToken = PersistableLiveData<String>("guest_session_token")

        /**
         * internal limits customerId to this module, while the other Auth values stay public.
         */
        internal val customerId = MutableLiveData<String>()
        val rooftopId = MutableLiveData<String>()
        val rooftopName = MutableLiveData<String>()
        val country = MutableLiveData<String>()
        val referralId = MutableLiveData<String>()
    }
}
