/*
 * Carries one required booking argument to and from a Bundle under the key "booking". toBundle
 * stores it as Parcelable or Serializable, depending on which interface SvsBooking implements.
 * fromBundle reads it back and throws when the type supports neither interface.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.view

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.mivatia.clutch.rewrite.data.models.SvsBooking
import java.io.Serializable

data class SvsEditBookingModalArgs(
    val booking: SvsBooking
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a type implementing both interfaces is stored with
        // putParcelable.
        if (Parcelable::class.java.isAssignableFrom(SvsBooking::class.java)) {
            result.putParcelable("booking", this.booking as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SvsBooking::class.java)) {
            result.putSerializable("booking", this.booking as Serializable)
        } else {
            throw UnsupportedOperationException(SvsBooking::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SvsEditBookingModalArgs {
            // Setting the class loader lets the bundle unmarshal the app's SvsBooking class when
            // it reads the value.
            bundle.setClassLoader(SvsEditBookingModalArgs::class.java.classLoader)
            val __booking : SvsBooking?
            if (bundle.containsKey("booking")) {
                if (Parcelable::class.java.isAssignableFrom(SvsBooking::class.java) ||
                    Serializable::class.java.isAssignableFrom(SvsBooking::class.java)) {
                    // get returns whichever form toBundle stored, so one cast covers both the
                    // Parcelable and the Serializable case.
                    __booking = bundle.get("booking") as SvsBooking?
                } else {
                    throw UnsupportedOperationException(SvsBooking::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected as well, so the constructor
                // always receives a non-null booking.
                if (__booking == null) {
                    throw IllegalArgumentException("Argument \"booking\" is marked as non-null but was passed a null value.")
                }
            } else {
                // A bundle without the key throws IllegalArgumentException, because this argument
                // has no default.
                throw java.lang.IllegalArgumentException("Required argument \"booking\" is missing and does not have an android:defaultValue")
            }
            return SvsEditBookingModalArgs(__booking)
        }
    }
}
