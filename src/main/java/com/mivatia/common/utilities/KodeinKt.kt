/*
 * Holds a shared KodeinInjector and top-level values read from it, including Resources, GsonUtils
 * and tagged String and Boolean settings.
 */
package com.mivatia.common.utilities

import android.content.res.Resources
import com.github.salomonbrys.kodein.KodeinInjector
import com.github.salomonbrys.kodein.instance

@Deprecated("")
val kodeinInjector = KodeinInjector()

/**
 * Resolved from the injector when read, so its bindings must be injected first.
 */
@Deprecated("")

val resources: Resources by kodeinInjector.instance()


@Deprecated("")
val gson: GsonUtils by kodeinInjector.instance()



@Deprecated("")
val packageName: String by kodeinInjector.instance("PackageName")


@Deprecated("")
val appVersionName: String by kodeinInjector.instance("AppVersionName")



/** Returns true if network has logging enabled. */
@Deprecated("")
val networkLogging: Boolean by kodeinInjector.instance("EnableNetworkLogging")
