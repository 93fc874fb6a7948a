/*
 * Holds shared top-level values. trackingUtils and applicationTheme resolve lazily from
 * kodeinInjector, but hqName reads .value eagerly, so "HqName" must be bound before first access.
 */
package com.mivatia.common

import android.content.res.Resources
import com.mivatia.common.utilities.TrackingUtils
import com.mivatia.common.utilities.kodeinInjector
import com.github.salomonbrys.kodein.instance

val trackingUtils: TrackingUtils by kodeinInjector.instance()

var phoneNumber = "+15555550100"
var garageAddress = "12.345678, -12.345678"


var packageName: String = "com.mivatia.common"
val applicationTheme: Resources.Theme by kodeinInjector.instance()
var hqName: String = kodeinInjector.instance<String>("HqName").value
