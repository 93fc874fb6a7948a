/*
 * Carries the navigation arguments for the ODR catalog screen into and out of a Bundle. toBundle
 * and fromBundle must use the same keys, "odrBookingScheduleData" and "preRegistrationId", or a
 * round trip loses data. The schedule data is required and non-null, while preRegistrationId is
 * optional and defaults to null.
 */
package com.mivatia.clutch.rewrite.ui.odr.catalog

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.mivatia.clutch.rewrite.data.models.OdrBookingScheduleData
import java.io.Serializable

data class OdrCatalogFragmentArgs(
  val odrBookingScheduleData: OdrBookingScheduleData,
  val preRegistrationId: String? = null
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // The storage method is chosen at runtime by whether OdrBookingScheduleData implements
    // Parcelable, then Serializable. Any other type throws instead of writing.
    if (Parcelable::class.java.isAssignableFrom(OdrBookingScheduleData::class.java)) {
      result.putParcelable("odrBookingScheduleData", this.odrBookingScheduleData as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(OdrBookingScheduleData::class.java)) {
      result.putSerializable("odrBookingScheduleData", this.odrBookingScheduleData as
          Serializable)
    } else {
      throw UnsupportedOperationException(OdrBookingScheduleData::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    // A null preRegistrationId is still stored under its key. fromBundle then reads it back as
    // null.
    result.putString("preRegistrationId", this.preRegistrationId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): OdrCatalogFragmentArgs {
      // Set before reading, so the bundle can rebuild the schedule data class with this class's
      // loader.
      bundle.classLoader = OdrCatalogFragmentArgs::class.java.classLoader
      val __odrBookingScheduleData : OdrBookingScheduleData?
      if (bundle.containsKey("odrBookingScheduleData")) {
        if (Parcelable::class.java.isAssignableFrom(OdrBookingScheduleData::class.java) ||
            Serializable::class.java.isAssignableFrom(OdrBookingScheduleData::class.java)) {
          __odrBookingScheduleData = bundle.get("odrBookingScheduleData") as OdrBookingScheduleData?
        } else {
          throw UnsupportedOperationException(OdrBookingScheduleData::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Having the key is not enough: a stored null also fails, because the property is
        // non-null.
        if (__odrBookingScheduleData == null) {
          throw IllegalArgumentException("Argument \"odrBookingScheduleData\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"odrBookingScheduleData\" is missing and does not have an android:defaultValue")
      }
      val __preRegistrationId : String?
      if (bundle.containsKey("preRegistrationId")) {
        __preRegistrationId = bundle.getString("preRegistrationId")
      } else {
        __preRegistrationId = null
      }
      return OdrCatalogFragmentArgs(__odrBookingScheduleData, __preRegistrationId)
    }
  }
}
