/*
 * Carries the one required VehicleInterestFormPrompt argument to the lead-form screen through a
 * Bundle. toBundle stores it under the "vehicleInterestFormPrompt" key, and fromBundle reads that
 * same key back. A round trip only works if both sides use the same key string. A missing key or a
 * null value is rejected with IllegalArgumentException.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.leadform

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.mivatia.clutch.rewrite.data.models.VehicleInterestFormPrompt
import java.io.Serializable

data class SingleVinLeadFormFragmentArgs(
  val vehicleInterestFormPrompt: VehicleInterestFormPrompt
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // The check runs on the class itself, not the instance; if the type implements both
    // interfaces, Parcelable wins.
    if (Parcelable::class.java.isAssignableFrom(VehicleInterestFormPrompt::class.java)) {
      result.putParcelable("vehicleInterestFormPrompt", this.vehicleInterestFormPrompt as
          Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(VehicleInterestFormPrompt::class.java)) {
      result.putSerializable("vehicleInterestFormPrompt",
          this.vehicleInterestFormPrompt as Serializable)
    } else {
      // With neither interface available, no Bundle is produced at all.
      throw UnsupportedOperationException(VehicleInterestFormPrompt::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SingleVinLeadFormFragmentArgs {
      // The class loader is set first so that the model's own Parcelable class can be unmarshalled
      // from the Bundle.
      bundle.setClassLoader(SingleVinLeadFormFragmentArgs::class.java.classLoader)
      val __vehicleInterestFormPrompt : VehicleInterestFormPrompt?
      if (bundle.containsKey("vehicleInterestFormPrompt")) {
        if (Parcelable::class.java.isAssignableFrom(VehicleInterestFormPrompt::class.java) ||
            Serializable::class.java.isAssignableFrom(VehicleInterestFormPrompt::class.java)) {
          // bundle.get returns the value whether it was stored as a Parcelable or a Serializable,
          // so one cast covers both forms.
          __vehicleInterestFormPrompt =
              bundle.get("vehicleInterestFormPrompt") as VehicleInterestFormPrompt?
        } else {
          throw UnsupportedOperationException(VehicleInterestFormPrompt::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null fails here, just like a missing key.
        if (__vehicleInterestFormPrompt == null) {
          throw IllegalArgumentException("Argument \"vehicleInterestFormPrompt\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"vehicleInterestFormPrompt\" is missing and does not have an android:defaultValue")
      }
      return SingleVinLeadFormFragmentArgs(__vehicleInterestFormPrompt)
    }
  }
}
