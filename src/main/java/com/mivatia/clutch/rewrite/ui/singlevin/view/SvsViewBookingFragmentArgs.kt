/*
 * Converts the booking id navigation argument to and from a Bundle under the key "bookingId".
 */
package com.mivatia.clutch.rewrite.ui.singlevin.view

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class SvsViewBookingFragmentArgs(val bookingId: String?) : NavArgs {

    fun toBundle() = Bundle().apply { putString("bookingId", bookingId) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = SvsViewBookingFragmentArgs(
            bundle.apply { classLoader = SvsViewBookingFragmentArgs::class.java.classLoader }
                .let {
                    // A missing key throws IllegalArgumentException, while a key that is present
                    // with a null value yields a null bookingId.
                    require(it.containsKey("bookingId")) { "Required argument \"bookingId\" is missing and does not have an android:defaultValue" }
                    it.getString("bookingId")
                }
        )
    }
}
