/*
 * Creates the shared encrypted key store at startup, before anything reads cipherStorage, and
 * registers the application for its own activity lifecycle callbacks.
 */
package com.mivatia.shared

import android.app.Application
import com.github.leonardoxh.keystore.CipherStorage
import com.github.leonardoxh.keystore.CipherStorageFactory

open class BaseApplication : Application(), OverridableActivityLifecycleCallbacks {
    companion object {
        lateinit var cipherStorage: CipherStorage
    }

    override fun onCreate() {
        super.onCreate()

        cipherStorage = CipherStorageFactory.newInstance(this)

        registerActivityLifecycleCallbacks(this)
    }
}
