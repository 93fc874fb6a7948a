/*
 * Holds the state behind the main screen: account, referral, upgrade, survey, booking, garage and
 * home card data, each exposed as observable live data fed by ClutchService. Account-style values
 * come from loggedInOnlyRemoteData delegates. Locations, upcoming bookings, booking templates,
 * garage and home cards are also written to PersistableLiveData stores under OfflineCacheKey
 * names, so a failed request can fall back to the last saved copy. Creating the view model
 * refreshes upcoming bookings and the garage, and home cards refresh whenever their live data
 * becomes active. A separate helper turns a booking into a calendar insert intent.
 */
package com.mivatia.clutch.rewrite.ui.main

import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.OfflineCacheKey
import com.mivatia.clutch.rewrite.data.models.BenefitCode
import com.mivatia.clutch.rewrite.data.models.BookingTemplate
import com.mivatia.clutch.rewrite.data.models.Card
import com.mivatia.clutch.rewrite.data.models.MvsBooking
import com.mivatia.clutch.rewrite.data.models.UpgradeOption
import com.mivatia.clutch.rewrite.data.models.YourGarageVehicle
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.util.dynamicMutableMap
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.clutch.util.extension.loggedInOnlyRemoteData
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.data.model.RooftopBookingAddress
import com.mivatia.shared.data.ApiCall
import com.mivatia.shared.data.PersistableLiveData
import com.mivatia.shared.ui.base.viewmodel.BaseViewModel
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.RemoteLiveData
import com.mivatia.shared.util.extensions.alert
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.orNull
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.startActivity
import com.mivatia.shared.util.suspendWithMinTime
import com.mivatia.shared.data.onSuccess
import kotlinx.coroutines.launch
import retrofit2.HttpException

class MainViewModel : BaseViewModel() {
    val topToBottomInsetPair = MutableLiveData<Pair<Int, Int>>()

    val accountInfo by loggedInOnlyRemoteData {
        ClutchService.getAccountInfo()
    }

    val referralPackage by loggedInOnlyRemoteData {
        suspendWithMinTime {
            ClutchService.getReferralPackage()
        }
    }

    val accountUpgradeCredits by loggedInOnlyRemoteData {
        ClutchService.getAccountUpgradeCredits()
    }

    /**
     * Indexed by ProductType; the lambda builds the entry for a given key and passes that key to
     * getAvailableUpgradeOptions.
     */
    val availableUpgradeOptions by dynamicMutableMap<ProductType, RemoteLiveData<List<UpgradeOption>>> {
        loggedInOnlyRemoteData {
            ClutchService.getAvailableUpgradeOptions(it)
        }
    }

    val cachedBenefitCodes = mutableMapOf<ProductType, List<BenefitCode>>()
    /**
     * Setting this to either value pushes null into onboardingSurvey through plusAssign, so
     * observers drop the survey at once; the fetch lambda below also reads it, so a later reload
     * yields null while it is true.
     */
    var onboardingSurveyDismissed: Boolean = false
        set(value) {
            field = value
            onboardingSurvey += null
        }
    /**
     * Resolves to null with no survey request when the user dismissed it or a previous response
     * carries a survey id; getSurvey is called only when neither holds.
     */
    val onboardingSurvey by loggedInOnlyRemoteData {
        if (onboardingSurveyDismissed) {
            null
        } else {
            val previousSurveyResponse =
                ClutchService.getLastSurveyResponse()?.lastSurveyResult?.surveyId.orNull()
            if (previousSurveyResponse != null) {
                null
            } else {
                ClutchService.getSurvey()
            }
        }
    }

    // Each cached source skips the request while logged out and falls back to the stored value when it fails.
    val locations by lazy {
        PersistableLiveData<RooftopBookingAddress?>(
            OfflineCacheKey.Locations.name
        ).apply {
            // Restores the last saved address into the store; its value is what the request below
            // falls back to.
            loadValue(RooftopBookingAddress::class.java)
        }.let { persistable ->
            RemoteLiveData(viewModelScope) {
                if (!ClientPreferences.isLoggedIn) {
                    null
                } else {
                    // For example, a 500 response fails runCatching, getOrNull gives null and the
                    // stored address is returned; a success whose data is null also falls back to
                    // the stored value.
                    runCatching {
                        ClutchService.getBookingAddresses()
                    }.onFailure {
                        // 401 and 403 are only warned about, while any other failure is logged as
                        // an error; in both cases the result drops to the cached value.
                        if (it is HttpException && (it.code() == 401 || it.code() == 403)) {
                            Log.w("ApiCall", "Received a 401 or 403")
                        } else {
                            Log.e("ContentValues", "safeAwait { ApiCall<T> } exception: $it")
                        }
                    }.onSuccess {
                        // A successful response is written back to the offline cache, so the next
                        // failed fetch returns this address.
                        persistable.postValue(it.data)
                    }.getOrNull()?.data
                        ?: persistable.value
                }
            }
        }
    }

    /**
     * Read from the registration store on every access rather than held here.
     */
    val scheduleFirstDelivery: ProductType?
        get() = RegistrationDataStore.Registration.shouldScheduleFirstDeliveryForProduct.value

    val upcomingBookings by lazy {
        PersistableLiveData<Array<MvsBooking>?>(
            OfflineCacheKey.UpcomingBookings.name
        ).apply {
            // Arrays are persisted because Array<MvsBooking>::class.java keeps the element type
            // that a List class object would lose to erasure; values are converted with
            // toTypedArray and toList at each boundary.
            loadValue(Array<MvsBooking>::class.java)
        }.let { persistableLiveData ->
            RemoteLiveData(viewModelScope) {
                if (!ClientPreferences.isLoggedIn) {
                    null
                } else {
                    runCatching {
                        ClutchService.getUpcomingBookings()
                    }.onFailure {
                        if (it is HttpException && (it.code() == 401 || it.code() == 403)) {
                            Log.w("ApiCall", "Received a 401 or 403")
                        } else {
                            Log.e("ContentValues", "safeAwait { ApiCall<T> } exception: $it")
                        }
                    }.onSuccess {
                        // Converted to an array before saving, matching the type the store was
                        // loaded with.
                        persistableLiveData.postValue(it.data?.toTypedArray())
                    }.getOrNull()?.data
                        ?: persistableLiveData.value?.toList()
                }
            }
        }
    }

    /**
     * Entries are per ProductType and each passes its key to getBookingTemplates; every entry's
     * store is created with the BookingTemplates cache key name.
     */
    val bookingTemplates by dynamicMutableMap<ProductType, RemoteLiveData<List<BookingTemplate>?>> {
        PersistableLiveData<Array<BookingTemplate>?>(
            OfflineCacheKey.BookingTemplates.name
        ).apply {
            loadValue(Array<BookingTemplate>::class.java)
        }.let { persistableLiveData ->
            RemoteLiveData(viewModelScope) {
                if (!ClientPreferences.isLoggedIn) {
                    null
                } else {
                    runCatching {
                        ClutchService.getBookingTemplates(it)
                    }.onFailure {
                        if (it is HttpException && (it.code() == 401 || it.code() == 403)) {
                            Log.w("ApiCall", "Received a 401 or 403")
                        } else {
                            Log.e("ContentValues", "safeAwait { ApiCall<T> } exception: $it")
                        }
                    }.onSuccess {
                        persistableLiveData.postValue(it.data?.toTypedArray())
                    }.getOrNull()?.data
                        ?: persistableLiveData.value?.toList()
                }
            }
        }
    }

    /**
     * Same fetch, log and fallback sequence as upcomingBookings, against getYourGarage.
     */
    val yourGarage by lazy {
        PersistableLiveData<Array<YourGarageVehicle>?>(
            OfflineCacheKey.YourGarage.name
        ).apply {
            loadValue(Array<YourGarageVehicle>::class.java)
        }.let { persistableLiveData ->
            RemoteLiveData(viewModelScope) {
                if (!ClientPreferences.isLoggedIn) {
                    null
                } else {
                    runCatching {
                        ClutchService.getYourGarage()
                    }.onFailure {
                        if (it is HttpException && (it.code() == 401 || it.code() == 403)) {
                            Log.w("ApiCall", "Received a 401 or 403")
                        } else {
                            Log.e("ContentValues", "safeAwait { ApiCall<T> } exception: $it")
                        }
                    }.onSuccess {
                        persistableLiveData.postValue(it.data?.toTypedArray())
                    }.getOrNull()?.data
                        ?: persistableLiveData.value?.toList()
                }
            }
        }
    }

    /**
     * Logged-in and guest cards are cached under separate keys, so the cached cards shown match
     * the current login state.
     */
    private val persistableLoggedInHomeCards = PersistableLiveData<Array<Card>?>(
        OfflineCacheKey.HomeCards.name
    )

    private val persistableLoggedOutHomeCards = PersistableLiveData<Array<Card>?>(
        OfflineCacheKey.GuestHomeCards.name
    )

    /**
     * Refreshes each time it becomes active, that is when it goes from no active observers to at
     * least one.
     */
    val homeCards: MutableLiveData<ApiCall<List<Card>>?> = object : MutableLiveData<ApiCall<List<Card>>?>() {
        override fun onActive() {
            super.onActive()
            refreshHomeCardValue()
        }
    }

    /**
     * Touching these lazy properties here creates both sources and calls refreshData on each as
     * soon as the view model exists.
     */
    init {
        upcomingBookings.refreshData()
        yourGarage.refreshData()
    }

    /**
     * Reloads the home cards and upcoming bookings together; garage and templates are left as they
     * are.
     */
    fun refreshBookingRelatedRemoteData() {
        refreshHomeCardValue()
        upcomingBookings.refreshData()
    }

    fun refreshHomeCardValue() {
        // Launched in viewModelScope, so the work is cancelled when the view model is cleared.
        viewModelScope.launch {
            val persistableLiveData = if (ClientPreferences.isLoggedIn) {
                persistableLoggedInHomeCards
            } else {
                persistableLoggedOutHomeCards
            }
            // Show the cached cards right away while fresh ones are requested
            persistableLiveData.loadValueSync(Array<Card>::class.java)?.also {
                homeCards += ApiCall(true, it.toList(), null)
            }
            // The request also follows login state: guest cards when logged out, account cards
            // when logged in; a successful body replaces that state's cache.
            val apiCall = if (!ClientPreferences.isLoggedIn) {
                ClutchService.getGuestHomeCards().onSuccess {
                    persistableLoggedOutHomeCards += it?.toTypedArray()
                }
            } else {
                ClutchService.getHomeCards().onSuccess {
                    persistableLoggedInHomeCards += it?.toTypedArray()
                }
            }
            // Keeps the cached cards on screen when the request fails: with three cached cards and
            // a failed call, homeCards keeps the earlier ApiCall(true, three cards, null); when
            // the store holds no value, the failed or null result is delivered so observers can
            // react.
            if (apiCall?.success == true || persistableLiveData.value == null) {
                homeCards += apiCall
            }
        }
    }

    /**
     * Returns true only when the intent was built and started without throwing; a null booking is
     * turned into a failure by the throw below, so it gets the same alert.
     */
    fun addBookingToCalendar(context: Context?, booking: MvsBooking?): Boolean {
        val calendarIntent = Intent(Intent.ACTION_INSERT)
        val success = runCatching {
            // Tracked before the null check, so an attempt with a null booking is still logged,
            // with a null id.
            Logger.track("AddToCalendar", "FlipId" to booking?.bookingId)
            booking?.let {
                // The title is formatted from the booking template name and the rooftop name.
                val title = context.formattedStrings[
                    R.string.flip_calendar_title
                ](
                    booking.bookingTemplate?.name,
                    ClientPreferences.rooftopName
                )
                calendarIntent.apply {
                    type = "vnd.android.cursor.item/event"
                    putExtra(Events.TITLE, title)
                    putExtra(Events.EVENT_LOCATION, booking.driverAddress?.address)
                    putExtra(Events.ALL_DAY, false)
                    val beginTimeMillis = booking.bookingWindowStartMs?.millis
                    putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTimeMillis)
                    val endTimeMillis = booking.bookingWindowEndMs?.millis
                    putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTimeMillis)
                    // The rooftop's zone, not the device zone, is sent with the begin and end
                    // times.
                    putExtra(Events.EVENT_TIMEZONE, ClientPreferences.rooftopTimezone.id)
                    putExtra(Events.DESCRIPTION, booking.notes)
                    putExtra("customAppPackage", context?.packageName)
                    putExtra(Events.ACCESS_LEVEL, Events.ACCESS_DEFAULT)
                    putExtra(Events.AVAILABILITY, Events.AVAILABILITY_FREE)
                    // Anything thrown while launching makes runCatching fail and leads to the
                    // alert below.
                    startActivity(calendarIntent, context)
                }
            } ?: throw Throwable()
        }.let {
            // On failure the user sees a generic alert and the stack trace is printed; on success
            // exceptionOrNull is null and nothing is printed.
            if (!it.isSuccess) {
                context.alert {
                    setTitle(R.string.oops_something_went_wrong)
                    setMessage(R.string.unable_to_add_booking_to_calendar)
                }
            }
            it.exceptionOrNull()?.printStackTrace()
            it.isSuccess
        }

        return success
    }
}
