/*
 * Callback contract that receives each location update; the location passed may be null.
 */
package com.mivatia.common.domain

import android.location.Location

interface ClutchLocationListener {

    fun onNewLocation(location: Location?)
}
