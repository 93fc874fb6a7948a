/*
 * Sends one screen-tracking event off the main thread by passing the first Properties argument and
 * the stored flags to trackingUtils.track.
 */
package com.mivatia.common.tasks.analytics

import android.os.AsyncTask
import com.mivatia.common.trackingUtils
import com.segment.analytics.Properties

class TrackScreenTask(private val localClassName: String, private val track: Boolean, private val includeAppData : Boolean = false)
    : AsyncTask<Properties, Void, Unit>() {

    override fun doInBackground(vararg params: Properties?) {
        trackingUtils.track(localClassName, params[0], track, includeAppData)
    }
}
