/*
 * Holds state for a first-booking screen: a date plus two remote values, booking addresses and
 * upcoming bookings, each built by a delegate from a ClutchService call and its own offline cache
 * key.
 */
package com.mivatia.clutch.rewrite.ui.bookings.firstbooking

import androidx.lifecycle.MutableLiveData
import com.mivatia.clutch.rewrite.data.OfflineCacheKey
import com.mivatia.clutch.rewrite.data.models.MvsBooking
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.registration.data.model.RooftopBookingAddress
import com.mivatia.shared.ui.base.viewmodel.BaseViewModel
import com.mivatia.clutch.util.extension.safeAwaitWithCaching
import com.mivatia.clutch.util.extension.safeAwaitWithCachingList
import com.mivatia.shared.util.RemoteLiveData
import org.joda.time.LocalDate

class FirstBookingViewModel : BaseViewModel() {

    /**
     * Starts with no value and nothing here sets it, so observers see nothing until a caller posts
     * a date.
     */
    val localDate: MutableLiveData<LocalDate> = MutableLiveData()

    val locations: RemoteLiveData<RooftopBookingAddress> by
        safeAwaitWithCaching(
            persistenceKey = OfflineCacheKey.Locations,
            stillMakeNetworkCallIfLoggedOut = false
        ) { ClutchService.getBookingAddresses() }

    /**
     * Uses the list variant of the delegate to match the List result type and, like locations,
     * passes false for the logged-out network flag.
     */
    val upcomingBookings: RemoteLiveData<List<MvsBooking>> by
        safeAwaitWithCachingList(
            persistenceKey = OfflineCacheKey.UpcomingBookings,
            stillMakeNetworkCallIfLoggedOut = false
        ) { ClutchService.getUpcomingBookings() }
}
