/*
 * Holds the single required PastBooking argument for the rate-past-booking modal and converts it
 * to and from a Bundle under the "pastBooking" key. toBundle writes it as Parcelable or
 * Serializable, whichever PastBooking implements, and fromBundle reads the same key back.
 * fromBundle throws if the key is missing, if the stored value is null, or if the type is neither
 * Parcelable nor Serializable.
 */
package com.mivatia.clutch.rewrite.ui.account.history

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.mivatia.clutch.rewrite.data.models.PastBooking
import java.io.Serializable

data class RatePastBookingModalArgs(
  val pastBooking: PastBooking
) : NavArgs {
  fun toBundle(): Bundle {
    val __result = Bundle()
    // Parcelable is checked first, so a type that implements both is stored with putParcelable.
    if (Parcelable::class.java.isAssignableFrom(PastBooking::class.java)) {
      __result.putParcelable("pastBooking", this.pastBooking as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(PastBooking::class.java)) {
      __result.putSerializable("pastBooking", this.pastBooking as Serializable)
    } else {
      throw UnsupportedOperationException(PastBooking::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return __result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): RatePastBookingModalArgs {
      // The class loader is set before any read so the Bundle can unparcel the app's own
      // PastBooking class.
      bundle.setClassLoader(RatePastBookingModalArgs::class.java.classLoader)
      val __key = "pastBooking"
      if (!bundle.containsKey(__key)) {
        throw IllegalArgumentException("Required argument \"pastBooking\" is missing and does not have an android:defaultValue")
      }
      if (!Parcelable::class.java.isAssignableFrom(PastBooking::class.java) &&
          !Serializable::class.java.isAssignableFrom(PastBooking::class.java)) {
        throw UnsupportedOperationException(PastBooking::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      val pastBooking = bundle.get(__key)
      if (pastBooking == null) {
        throw IllegalArgumentException("Argument \"pastBooking\" is marked as non-null but was passed a null value.")
      }
      return RatePastBookingModalArgs(pastBooking as PastBooking)
    }
  }
}
