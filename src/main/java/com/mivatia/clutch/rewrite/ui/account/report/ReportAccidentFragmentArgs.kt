/*
 * Carries the single screen argument for ReportAccidentFragment to and from a Bundle under the key
 * "screen", with Screen1 as the default. toBundle writes the value as Parcelable or Serializable,
 * depending on which of these the enum type implements. fromBundle reads it back, setting the
 * class loader first so the enum class can be resolved.
 */
package com.mivatia.clutch.rewrite.ui.account.report

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class ReportAccidentFragmentArgs(
    val screen: ReportAccidentFragment.Companion.ReportAccidentScreen = ReportAccidentFragment.Companion.ReportAccidentScreen.Screen1
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Kotlin enums are Serializable through java.lang.Enum, so unless the enum also implements
        // Parcelable, the second branch is the one taken.
        if (Parcelable::class.java.isAssignableFrom(ReportAccidentFragment.Companion.ReportAccidentScreen::class.java)) {
            result.putParcelable("screen", this.screen as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ReportAccidentFragment.Companion.ReportAccidentScreen::class.java)) {
            result.putSerializable("screen", this.screen as Serializable)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ReportAccidentFragmentArgs {
            bundle.classLoader = ReportAccidentFragmentArgs::class.java.classLoader
            val screen: ReportAccidentFragment.Companion.ReportAccidentScreen?
            if (bundle.containsKey("screen")) {
                // Any enum passes this check, so for this type the exception branch cannot be
                // reached.
                if (Parcelable::class.java.isAssignableFrom(ReportAccidentFragment.Companion.ReportAccidentScreen::class.java) || Serializable::class.java.isAssignableFrom(ReportAccidentFragment.Companion.ReportAccidentScreen::class.java)) {
                    screen = bundle.get("screen") as ReportAccidentFragment.Companion.ReportAccidentScreen?
                } else {
                    throw UnsupportedOperationException(ReportAccidentFragment.Companion.ReportAccidentScreen::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but mapped to null is rejected rather than replaced by the
                // default.
                if (screen == null) {
                    throw IllegalArgumentException("Argument \"screen\" is marked as non-null but was passed a null value.")
                }
            } else {
                // A missing key gives Screen1, matching the constructor default.
                screen = ReportAccidentFragment.Companion.ReportAccidentScreen.Screen1
            }
            return ReportAccidentFragmentArgs(screen)
        }
    }
}
