/*
 * Supplies the booking addresses as RemoteLiveData, starting from an offline cache and refreshing
 * through ClutchService.getBookingAddresses. Data from a successful fetch is written back to the
 * cache. If the call fails or returns no data, the cached value is used instead. While logged out,
 * it yields null and makes no network call.
 */
package com.mivatia.clutch.rewrite.ui.account.locations

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.mivatia.clutch.rewrite.data.OfflineCacheKey
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.registration.data.model.RooftopBookingAddress
import com.mivatia.shared.data.PersistableLiveData
import com.mivatia.shared.ui.base.viewmodel.BaseViewModel
import com.mivatia.shared.util.RemoteLiveData
import retrofit2.HttpException

class LocationsViewModel : BaseViewModel() {

  /**
   * Lazy, so loading the cache and creating the remote loader in viewModelScope both wait until
   * the first access.
   */
  val locations: RemoteLiveData<RooftopBookingAddress> by lazy {
    val offlineCacheKey = OfflineCacheKey.Locations
    val persistableLiveData = PersistableLiveData<RooftopBookingAddress>(offlineCacheKey.name)
    // The persisted value is loaded before the loader runs, so the fallback has a cached value to
    // return.
    persistableLiveData.loadValue(RooftopBookingAddress::class.java)
    RemoteLiveData<RooftopBookingAddress>(viewModelScope) {
      // No network call while logged out
      if (!ClientPreferences.isLoggedIn) {
        return@RemoteLiveData null
      }
      val result = runCatching { ClutchService.getBookingAddresses() }
      result.exceptionOrNull()?.let { e ->
        if (e is HttpException && (e.code() == 401 || e.code() == 403)) {
          Log.w("ApiCall", "Received a 401 or 403")
        } else {
          Log.e("ContentValues", "safeAwait { ApiCall<T> } exception: $e")
        }
      }
      result.getOrNull()?.let { persistableLiveData.postValue(it.data) }
      // Fall back to the cached value when the call gave no data
      result.getOrNull()?.data ?: persistableLiveData.value
    }
  }

}
