/*
 * Starts RegistrationActivity from a Fragment or from any Context, passing the given
 * ExtraRegistrationData as the intent extras through the Bundle that RegistrationActivityArgs
 * builds. Both functions build the same intent; only the Context they use differs.
 */
package com.mivatia.clutch.util.extension

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.ui.registration.RegistrationActivity
import com.mivatia.registration.ui.registration.RegistrationActivityArgs

/**
 * The fragment's context supplies the package for the intent, so this is meant to run while the
 * fragment is attached.
 */
fun Fragment.launchRegistration(extraRegistrationData: RegistrationDataStore.ExtraRegistrationData) {
    startActivity(
        Intent(context, RegistrationActivity::class.java).putExtras(
            RegistrationActivityArgs(
                extraRegistrationData
            ).toBundle()
        )
    )
}

/**
 * This is the same intent as the Fragment version, with this Context used both to build it and to
 * start it.
 */
fun Context.launchRegistration(extraRegistrationData: RegistrationDataStore.ExtraRegistrationData) {
    startActivity(
        Intent(this, RegistrationActivity::class.java).putExtras(
            RegistrationActivityArgs(
                extraRegistrationData
            ).toBundle()
        )
    )
}
