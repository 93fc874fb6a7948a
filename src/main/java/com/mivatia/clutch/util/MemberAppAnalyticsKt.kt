/*
 * Converts Bundles into the JSON and property forms that Branch and Segment take, and stamps
 * bundles with platform and app metadata.
 */
@file:JvmName("MemberAppAnalyticsKt")

package com.mivatia.clutch.util

import android.os.Build
import android.os.Bundle
import com.segment.analytics.Properties
import org.json.JSONObject

internal fun toJSONObject(bundle: Bundle): JSONObject = JSONObject().apply {
    bundle.keySet().orEmpty().map { it to bundle.get(it) }.forEach {
        run {
            // Failing entries are dropped silently so one bad value doesn't abort the rest.
            kotlin.runCatching { put(it.first, it.second) }
        }
    }
}

internal fun toProperties(bundle: Bundle): Properties = Properties().apply {
    bundle.keySet().orEmpty().map { it to bundle.get(it) }.forEach {
        run {
            kotlin.runCatching { putValue(it.first, it.second) }
        }
    }
}

/**
 * A null bundle yields a fresh one; otherwise the given bundle itself is modified.
 */
internal fun addExtraProperties(bundle: Bundle?): Bundle = (bundle ?: Bundle()).apply {
    putSerializable("OS", "Android")
    putSerializable("OS Version", Build.VERSION.SDK_INT)
    putSerializable("Application", "com.example.memberapp")
    putSerializable("App Version", "3.10.5 (27371)")
    putSerializable("Model Number", "${Build.MANUFACTURER}-${Build.MODEL}")
}
