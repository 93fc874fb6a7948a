/*
 * Packs and unpacks the five arguments for the schedule-booking screen, each under a key equal to
 * its property name. fromBundle reads the keys in declaration order and throws
 * IllegalArgumentException at the first rule that is broken. singleVinId, singleVinDetails and
 * currentListingSpecs must be present and non-null. singleVinDisplayLabel must be present but may
 * hold null. preRegistrationId may be absent entirely, in which case it becomes null, matching its
 * constructor default.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.schedule

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.mivatia.clutch.rewrite.data.models.SingleVinDetails
import com.mivatia.registration.data.model.AxisValue
import java.io.Serializable

data class SingleVinScheduleBookingFragmentArgs(
  val singleVinId: String,
  val singleVinDetails: SingleVinDetails,
  val singleVinDisplayLabel: String?,
  val currentListingSpecs: Array<AxisValue>,
  val preRegistrationId: String? = null
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("singleVinId", this.singleVinId)
    // Parcelable is tried before Serializable, so a type that implements both is stored as a
    // Parcelable.
    if (Parcelable::class.java.isAssignableFrom(SingleVinDetails::class.java)) {
      result.putParcelable("singleVinDetails", this.singleVinDetails as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(SingleVinDetails::class.java)) {
      result.putSerializable("singleVinDetails", this.singleVinDetails as Serializable)
    } else {
      throw UnsupportedOperationException(SingleVinDetails::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    // A null label is still written, as a present key holding null, which is exactly what
    // fromBundle accepts for this argument.
    result.putString("singleVinDisplayLabel", this.singleVinDisplayLabel)
    // putParcelableArray accepts this array directly, which means AxisValue is a Parcelable type.
    result.putParcelableArray("currentListingSpecs", this.currentListingSpecs)
    // A null id is stored as a present key holding null; fromBundle then reads it back as null.
    result.putString("preRegistrationId", this.preRegistrationId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SingleVinScheduleBookingFragmentArgs {
      // Setting the class loader lets the custom Parcelable types here, SingleVinDetails and
      // AxisValue, be unmarshalled.
      bundle.setClassLoader(SingleVinScheduleBookingFragmentArgs::class.java.classLoader)
      val __singleVinId : String?
      if (bundle.containsKey("singleVinId")) {
        __singleVinId = bundle.getString("singleVinId")
        if (__singleVinId == null) {
          throw IllegalArgumentException("Argument \"singleVinId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"singleVinId\" is missing and does not have an android:defaultValue")
      }
      val __singleVinDetails : SingleVinDetails?
      if (bundle.containsKey("singleVinDetails")) {
        if (Parcelable::class.java.isAssignableFrom(SingleVinDetails::class.java) ||
            Serializable::class.java.isAssignableFrom(SingleVinDetails::class.java)) {
          // One cast from bundle.get covers both the Parcelable and the Serializable storage
          // forms.
          __singleVinDetails = bundle.get("singleVinDetails") as SingleVinDetails?
        } else {
          throw UnsupportedOperationException(SingleVinDetails::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__singleVinDetails == null) {
          throw IllegalArgumentException("Argument \"singleVinDetails\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"singleVinDetails\" is missing and does not have an android:defaultValue")
      }
      val __singleVinDisplayLabel : String?
      if (bundle.containsKey("singleVinDisplayLabel")) {
        // Unlike singleVinId, a null value here is passed through, because the property is
        // nullable.
        __singleVinDisplayLabel = bundle.getString("singleVinDisplayLabel")
      } else {
        throw IllegalArgumentException("Required argument \"singleVinDisplayLabel\" is missing and does not have an android:defaultValue")
      }
      val __currentListingSpecs : Array<AxisValue>?
      if (bundle.containsKey("currentListingSpecs")) {
        // getParcelableArray returns a plain Parcelable array, so the elements are copied into a
        // new AxisValue array. For example, three stored elements produce an AxisValue array of
        // size 3, with each element cast on the way. An element that is not an AxisValue fails
        // that cast with ClassCastException.
        val _all = bundle.getParcelableArray("currentListingSpecs")
        if (_all != null) {
          __currentListingSpecs = Array<AxisValue>(_all.size) {
              _all[it] as AxisValue }
        } else {
          __currentListingSpecs = null
        }
        // A key that maps to a null array ends up here and is rejected, the same as a missing key.
        if (__currentListingSpecs == null) {
          throw IllegalArgumentException("Argument \"currentListingSpecs\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"currentListingSpecs\" is missing and does not have an android:defaultValue")
      }
      val __preRegistrationId : String?
      if (bundle.containsKey("preRegistrationId")) {
        __preRegistrationId = bundle.getString("preRegistrationId")
      } else {
        // This is the only argument with a fallback; an absent key is not treated as an error.
        __preRegistrationId = null
      }
      return SingleVinScheduleBookingFragmentArgs(__singleVinId, __singleVinDetails,
          __singleVinDisplayLabel, __currentListingSpecs, __preRegistrationId)
    }
  }
}
