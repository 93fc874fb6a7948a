/*
 * Sets up the member app's process-wide services at startup and sends the member back to the
 * landing screen when a request comes back with 401. onCreate first hands the Kodein bindings to
 * kodeinInjector, then sets up screen metrics, analytics, storage and preferences, and passes the
 * current rooftop to RegistrationDataStore. A preference listener keeps RegistrationDataStore's
 * rooftop fields in step with later changes, and a CustomerSkin change is when Intercom gets set
 * up. Intercom reads the static keys from the companion, so setIntercomKeys must run before that
 * change for those keys to be set.
 */
package com.mivatia.clutch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import com.mivatia.clutch.rewrite.data.models.IntercomKeys
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.network.memberAppOkHttpClient
import com.mivatia.clutch.rewrite.network.memberAppRetrofit
import com.mivatia.clutch.rewrite.ui.BaseClientActivity
import com.mivatia.clutch.rewrite.ui.landing.LandingActivity
import com.mivatia.clutch.util.ClientPrefs
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.clutch.util.MemberAppAnalytics
import com.mivatia.clutch.util.PreferenceChangeListener
import com.mivatia.common.trackingUtils
import com.mivatia.common.utilities.DimensionUtils
import com.mivatia.common.utilities.GsonUtils
import com.mivatia.common.utilities.TrackingUtils
import com.mivatia.common.utilities.kodeinInjector
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.shared.BaseApplication
import com.mivatia.shared.util.BKG
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.UI
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.multiLet
import com.github.leonardoxh.keystore.CipherStorageFactory
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.singleton
import com.jakewharton.picasso.OkHttp3Downloader
import io.branch.referral.Branch
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.identity.Registration
import io.paperdb.Paper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Deprecation message for bindings that are read through kodeinInjector instead of being injected.
 */
const val NO_INJECT = "Do not inject directly; read the bindings through kodeinInjector"

class ClientApplication: BaseApplication() {
    @Deprecated(NO_INJECT)
    var kodein = Kodein(allowSilentOverride = true, init = Kodein.Module {
        bind<String>("PackageName") with singleton { packageName }
        bind<String>("HqName") with singleton { "Clutch HQ" }
        bind<Context>() with singleton { this@ClientApplication }
        bind<Resources>() with singleton { resources }
        bind<Resources.Theme>() with singleton { theme }
        bind<Boolean>("EnableNetworkLogging") with singleton { false }
        bind<String>("AppVersionName") with singleton { "3.10.5 (27371)" }
        bind<GsonUtils>() with singleton { GsonUtils() }
        // The common library's screens track through TrackingUtils (Segment, with this key).
        bind<String>("SegmentToken") with singleton { getString(R.string.segment_token) }
        bind<TrackingUtils>() with singleton { TrackingUtils() }
        // The common library's ImageManager loads remote images with the member's session cookie.
        bind<Any>("Downloader") with singleton { OkHttp3Downloader(memberAppOkHttpClient) }
    }.init)

    /**
     * Only client activities get the 401 watcher. LandingActivity is left out because the handler
     * starts LandingActivity.
     */
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        if (activity !is BaseClientActivity) return
        if (activity is LandingActivity) return
        val activity = (activity as BaseClientActivity)
        // The watcher is registered inside the activity's scope, so each matching activity adds
        // its own watcher on the shared unhandledHttpCode.
        with(activity) { ClientPreferences.unhandledHttpCode.watch {
            // A null value means no code is pending. This includes the reset on the next line, so
            // that reset ends here.
            it ?: return@watch
            // The code is cleared before it is handled, so each stored code is acted on once.
            // Codes other than 401 are cleared and ignored.
            ClientPreferences.unhandledHttpCode += null
            when (it) {
                // Logout and navigation run on the UI dispatcher. finishAffinity then closes this
                // activity and the ones below it in its affinity, so Back cannot return to
                // signed-in screens.
                401 -> GlobalScope.launch(UI) {
                    ClientPreferences.logOut()
                    activity.startActivity(Intent(activity, LandingActivity::class.java))
                    activity.finishAffinity()
                }
            }
        } }
    }

    override fun onCreate() {
        super.onCreate()
        // This must run before anything reads kodeinInjector bindings, such as trackingUtils on
        // the next line.
        kodeinInjector.inject(kodein)
        // Segment must be built on the main thread; the library's screens first track on a background one.
        trackingUtils
        // These are read once here from the launch-time display metrics. Nothing here refreshes
        // them later.
        DimensionUtils.ScreenDensity = resources.displayMetrics.densityDpi
        DimensionUtils.ScreenWidth = resources.displayMetrics.widthPixels
        DimensionUtils.ScreenHeight = resources.displayMetrics.heightPixels
        Logger.loggers.add(MemberAppAnalytics(this@ClientApplication))
        Paper.init(this)
        ClientPreferences.apply {
            // cipherStorage is set before customerId so that later preference writes have storage
            // to use.
            cipherStorage = CipherStorageFactory.newInstance(this@ClientApplication)
            customerId = this@ClientApplication.strings[R.string.customer_id]
        }
        with(RegistrationDataStore) {
            init(
                    context = this@ClientApplication,
                    okHttpClient = memberAppOkHttpClient,
                    retrofit = memberAppRetrofit,
                    customerId = ClientPreferences.customerId,
                    rooftopId = ClientPreferences.rooftop?.id,
                    rooftopName = ClientPreferences.rooftopName,
                    country = ClientPreferences.rooftop?.rooftopCountry
            )
            // RegistrationDataStore is only seeded once by init, so this listener copies each
            // later rooftop change into its Auth fields.
            ClientPreferences.addChangeListener(object : PreferenceChangeListener {
                override fun onPreferenceChanged(key: ClientPrefs) {
                    when (key) {
                        ClientPrefs.Rooftop -> {
                            RegistrationDataStore.Auth.rooftopId += ClientPreferences.rooftop?.id
                            RegistrationDataStore.Auth.rooftopName += ClientPreferences.rooftopName
                            RegistrationDataStore.Auth.country += ClientPreferences.rooftop?.rooftopCountry
                        }

                        // This reads the companion's intercomAndroidKey and intercomAppId at the
                        // moment the skin changes.
                        ClientPrefs.CustomerSkin -> multiLet(intercomAndroidKey, intercomAppId) { key, appId ->
                            Intercom.initialize(this@ClientApplication, key, appId)
                            // The Intercom user is identified by ClientPreferences.deviceId.
                            Intercom.client().registerIdentifiedUser(
                                    Registration.create().withUserId(ClientPreferences.deviceId)
                            )
                        }

                        else -> {}
                    }
                }
            })
        }

        // The skin is fetched on the BKG dispatcher so the network call stays off the main thread,
        // and its result is written to ClientPreferences.customerSkin.
        GlobalScope.launch(BKG) {
            ClientPreferences.customerSkin = ClutchService.getCustomerSkin()
        }

        //branch stuff
        Branch.getAutoInstance(this)

        Logger.track("Application Startup")

    }

    companion object {
        var intercomAppId: String? = null
        var intercomAndroidKey: String? = null

        /**
         * A null keys object clears both values.
         */
        fun setIntercomKeys(keys: IntercomKeys?) {
            intercomAppId = keys?.appId
            intercomAndroidKey = keys?.androidKey
        }
    }
}
