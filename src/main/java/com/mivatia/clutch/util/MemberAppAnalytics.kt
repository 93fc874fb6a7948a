/*
 * Fans analytics events out to Firebase, Segment and Branch, acting as a Logger implementation.
 * Construction starts a Branch session whose callback reports an install or open event. Log
 * messages and stack traces become Firebase event names, while track sends the caller's bundle to
 * Firebase first and then, enriched with device and app properties, to Segment and Branch.
 */
package com.mivatia.clutch.util

import android.content.Context
import android.os.Bundle
import com.mivatia.clutch.R
import com.mivatia.common.utilities.preferences.PreferenceHelper
import com.mivatia.shared.util.LogLevel
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.extensions.strings
import com.google.firebase.analytics.FirebaseAnalytics
import com.segment.analytics.Analytics
import com.segment.analytics.android.integrations.google.analytics.GoogleAnalyticsIntegration
import io.branch.referral.Branch
import java.io.PrintWriter
import java.io.StringWriter

internal class MemberAppAnalytics(val context: Context) : Logger {
    private val firebaseAnalytics by lazy { FirebaseAnalytics.getInstance(context) }
    private val branch by lazy { Branch.getInstance(context) }
    /**
     * Null when building the client throws, in which case track skips Segment.
     */
    private val segment: Analytics? = try {
        Analytics.Builder(context, context.strings[R.string.segment_token]).use(GoogleAnalyticsIntegration.FACTORY).collectDeviceId(true)
            .build()
    } catch (t: Throwable) {
        null
    }

    init {

        branch.initSession { referringParams, error ->
            Logger.track(
                if (PreferenceHelper.Factory.getFirstInstall()) "AppInstalled" else "AppOpened",
                "Branch" to referringParams?.toString()
            )
            // Cleared after the first callback so later sessions report AppOpened.
            PreferenceHelper.Factory.setFirstInstall(false)
            error?.let { Logger.error("BRANCH", BranchException(it.message)) }
        }
    }

    override fun log(level: LogLevel, tag: String, message: String) {
        FirebaseAnalytics.getInstance(context).logEvent("$tag: $message", null)
    }

    override fun logException(tag: String, throwable: Throwable) {
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        throwable.printStackTrace(pw)
        val errorAsString = sw.toString()
        FirebaseAnalytics.getInstance(context).logEvent("$tag: $errorAsString", null)
    }

    override fun track(tag: String, bundle: Bundle?) {
        firebaseAnalytics.logEvent(tag, bundle)
        // Runs after the Firebase call, so only Segment and Branch see the extra properties; the
        // caller's bundle is mutated in place.
        addExtraProperties(bundle).also { segment?.track(tag, toProperties(it)) }.also {
            branch?.userCompletedAction(tag, toJSONObject(it))
        }
    }
}
