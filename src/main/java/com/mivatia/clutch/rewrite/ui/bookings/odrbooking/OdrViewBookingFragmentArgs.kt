/*
 * Carries the ODR view-booking screen's single argument, bookingId, and converts it to and from a
 * Bundle using the same key in both directions.
 */
package com.mivatia.clutch.rewrite.ui.bookings.odrbooking

import android.os.Bundle
import androidx.navigation.NavArgs

data class OdrViewBookingFragmentArgs(
  val bookingId: String?
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("bookingId", this.bookingId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): OdrViewBookingFragmentArgs {
      bundle.setClassLoader(OdrViewBookingFragmentArgs::class.java.classLoader)
      val __bookingId : String?
      if (bundle.containsKey("bookingId")) {
        __bookingId = bundle.getString("bookingId")
      } else {
        throw IllegalArgumentException("Required argument \"bookingId\" is missing and does not have an android:defaultValue")
      }
      return OdrViewBookingFragmentArgs(__bookingId)
    }
  }
}
