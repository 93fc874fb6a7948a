/*
 * Sets up the app's root Kodein container and records the screen size at startup. baseKodein is
 * built when the object is constructed, but its singletons are only created when first requested.
 * onCreate then copies display metrics into DimensionUtils' shared fields.
 */
package com.mivatia.common

import android.app.Application
import android.content.Context
import android.content.res.Resources
import com.mivatia.common.network.downloader
import com.mivatia.common.utilities.DimensionUtils
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.singleton

open class ClutchApplication : Application() {

    /**
     * true lets later bindings silently override these.
     */
    val baseKodein: Kodein = Kodein(true, Kodein.Module {
        bind<String>("PackageName") with singleton { packageName }
        bind<String>("HqName") with singleton { "Clutch HQ" }
        bind<Context>() with singleton { this@ClutchApplication }
        bind<Resources>() with singleton { resources }
        // This is bound as Any under a tag, so callers must request Any with "Downloader" and
        // cast.
        bind<Any>("Downloader") with singleton {
            downloader
        }
        bind<Resources.Theme>() with singleton { theme }
    }.init)

    override fun onCreate() {
        super.onCreate()

        // These are startup values in dpi and raw pixels, set only here.
        DimensionUtils.ScreenDensity = resources.displayMetrics.densityDpi
        DimensionUtils.ScreenWidth = resources.displayMetrics.widthPixels
        DimensionUtils.ScreenHeight = resources.displayMetrics.heightPixels

    }

}
