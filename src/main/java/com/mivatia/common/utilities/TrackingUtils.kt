/*
 * Wraps one Segment Analytics client, built at construction with a context and a "SegmentToken"
 * string taken from kodeinInjector, and registers it as the library's singleton. Callers start or
 * clear an app session and a scheduling session, and while an id is set, every track call adds it
 * to the event properties. track sends a screen event by default and a track event on request,
 * optionally with device details, while trackStartup sends one fixed startup event.
 */
package com.mivatia.common.utilities

import android.content.Context
import android.os.Build

import com.github.salomonbrys.kodein.instance
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.segment.analytics.android.integrations.branch.BranchIntegration
import com.segment.analytics.android.integrations.google.analytics.GoogleAnalyticsIntegration

import java.util.UUID

class TrackingUtils {

  private val LOG_TAG = "TrackingUtils"

  /**
   * Null means the session is not running, and its property is left off events.
   */
  private var appSessionId: UUID? = null
  private var schedulingSessionId: UUID? = null
  /**
   * Google Analytics and Branch integrations are added, and the library records lifecycle events
   * and screen views on its own.
   */
  private val analytics = Analytics.Builder(kodeinInjector.instance<Context>().value, kodeinInjector.instance<String>("SegmentToken").value)
                                         .use(GoogleAnalyticsIntegration.FACTORY)
                                         .use(BranchIntegration.FACTORY)
                                         .trackApplicationLifecycleEvents()
                                         .recordScreenViews()
                                         .collectDeviceId(true)
                                         .build()

  init {
    analytics?.let { Analytics.setSingletonInstance(it) }
  }

  fun clearAppSessionId() {
    appSessionId = null
  }

  fun clearSchedulingSessionId() {
    schedulingSessionId = null
  }

  fun generateAppSessionId() {
    appSessionId = UUID.randomUUID()
  }

  fun generateSchedulingSessionId() {
    schedulingSessionId = UUID.randomUUID()
  }

  fun identify(userId: String?, traits: Traits) {
    analytics.identify(userId, traits, null)
  }

  /**
   * @param event Name of the event.
   * @param properties Dictionary of event properties.
   * @param addDeviceInfo Adds device information.
   * @param isTrack Sends a track event instead of a screen event.
   * **/
  fun track(event: String, properties: Properties? = null, isTrack: Boolean = false, addDeviceInfo: Boolean = false) {
    if (analytics == null) {
      Logger.showError(LOG_TAG, "Unable to track event: " + event + " w/data - " + (properties?.toString() ?: "null"))
      return
    }
    var props = properties
    if (appSessionId != null || schedulingSessionId != null) {
      // When the caller passes Properties, session ids and device info are written into that same
      // object rather than a copy.
      props = (props ?: Properties()).apply {
        appSessionId?.run { put("AppSession", this.toString()) }
        schedulingSessionId?.run { put("SchedulingSession", this.toString()) }
      }
    }
    if (addDeviceInfo) {
      props = (props ?: Properties()).apply {
        putValue("OS", "Android")
        putValue("OS Version", Build.VERSION.SDK_INT)
        putValue("Application", packageName)
        putValue("App Version", appVersionName)
        putValue("Model Number", "${Build.MANUFACTURER}-${Build.MODEL}")
      }
    }
    // With isTrack false, the default, a screen event with this name is sent.
    if (isTrack) analytics.track(event, props) else analytics.screen(event, props)
  }

  fun trackStartup() {
    if (analytics == null) {
      Logger.showError(LOG_TAG, "Unable to track startup info")
      return
    }
    // Any exception raised while sending the startup event is discarded.
    try {
      analytics.track("Application Startup", Properties().apply {
        putValue("OS", "Android")
        putValue("OS Version", Build.VERSION.SDK_INT)
        putValue("Application", packageName)
        putValue("App Version", appVersionName)
        putValue("Model Number", "${Build.MANUFACTURER}-${Build.MODEL}")
      })
    } catch (ex: Exception) {}
  }

  companion object {

    /**
     * Returns null for no pairs; with a repeated key, the last pair's value is kept.
     */
    fun createProperties(vararg values: Pair<String, String>): Properties? = when {
      values.isNotEmpty() -> Properties().apply { putAll(mapOf(*values)) }
      else -> null
    }
  }
}
