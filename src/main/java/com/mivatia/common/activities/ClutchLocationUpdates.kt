package com.mivatia.common.activities

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

internal class ClutchLocationUpdates : LocationListener {
  override fun onProviderDisabled(provider: String) {}
  override fun onProviderEnabled(provider: String) {}
  override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
  /**
   * Stores the fix before notifying, so Factory.LastLocation already matches the location each
   * listener is given.
   */
  override fun onLocationChanged(location: Location) {
    BaseClutchActivity.Factory.LastLocation = location
    BaseClutchActivity.Factory.Listeners.forEach { it.onNewLocation(BaseClutchActivity.Factory.LastLocation) }
  }
}
