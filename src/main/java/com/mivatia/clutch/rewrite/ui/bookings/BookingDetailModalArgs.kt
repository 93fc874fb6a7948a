/*
 * Carries the booking-detail screen's navigation arguments: two optional strings and an optional
 * booking. toBundle writes them and fromBundle reads them back under the same keys, and any key
 * missing from the bundle comes back as null.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.mivatia.clutch.rewrite.data.models.MvsBooking
import java.io.Serializable

data class BookingDetailModalArgs(val linkType: String? = null,
                                  val linkId: String? = null,
                                  val booking: MvsBooking? = null) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("linkType", this.linkType)
    result.putString("linkId", this.linkId)
    // The booking is stored as Parcelable when its class allows, else as Serializable. If neither
    // applies, the booking is left out of the bundle without any error.
    if (Parcelable::class.java.isAssignableFrom(MvsBooking::class.java)) {
      result.putParcelable("booking", this.booking as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(MvsBooking::class.java)) {
      result.putSerializable("booking", this.booking as Serializable?)
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): BookingDetailModalArgs {
      // The class loader is set before reading so that the stored booking can be unmarshalled.
      bundle.setClassLoader(BookingDetailModalArgs::class.java.getClassLoader())
      var linkType: String?
      if (bundle.containsKey("linkType")) {
        linkType = bundle.getString("linkType")
      } else {
        linkType = null
      }
      var linkId: String?
      if (bundle.containsKey("linkId")) {
        linkId = bundle.getString("linkId")
      } else {
        linkId = null
      }
      var booking : MvsBooking?
      if (bundle.containsKey("booking")) {
        // Reading a booking whose class is neither Parcelable nor Serializable throws an exception
        // instead of returning null.
        if(Parcelable::class.java.isAssignableFrom(MvsBooking::class.java)
            || Serializable::class.java.isAssignableFrom(MvsBooking::class.java)) {
          booking = bundle["booking"] as MvsBooking?;
        } else {
          throw UnsupportedOperationException(MvsBooking::class.java.name
              + " must implement Parcelable or Serializable or must be an Enum.");
        }
      } else {
        booking = null;
      }
      return BookingDetailModalArgs(linkType, linkId, booking)
    }
  }
}
