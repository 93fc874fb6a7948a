/*
 * Carries the one required vehicle argument for the details screen, stored in a Bundle under the
 * key "vehicle". toBundle picks Parcelable or Serializable storage by checking the model class at
 * runtime. fromBundle reads it back and throws when the key is missing, the value is null, or the
 * type supports neither form. The fragment obtains an instance through its navArgs delegate.
 */
package com.mivatia.clutch.rewrite.ui.garage

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.mivatia.clutch.rewrite.data.models.YourGarageVehicle
import java.io.Serializable

public data class GarageVehicleDetailsFragmentArgs(
  public val vehicle: YourGarageVehicle,
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a model implementing both interfaces is stored as
    // Parcelable.
    if (Parcelable::class.java.isAssignableFrom(YourGarageVehicle::class.java)) {
      result.putParcelable("vehicle", this.vehicle as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(YourGarageVehicle::class.java)) {
      result.putSerializable("vehicle", this.vehicle as Serializable)
    } else {
      throw UnsupportedOperationException(YourGarageVehicle::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): GarageVehicleDetailsFragmentArgs {
      // Setting the class loader lets the bundle resolve the app's model class when it unpacks the
      // stored value.
      bundle.classLoader = GarageVehicleDetailsFragmentArgs::class.java.classLoader
      val __vehicle : YourGarageVehicle?
      if (bundle.containsKey("vehicle")) {
        if (Parcelable::class.java.isAssignableFrom(YourGarageVehicle::class.java) ||
            Serializable::class.java.isAssignableFrom(YourGarageVehicle::class.java)) {
          // A plain get works for either storage form, and the cast restores the model type.
          __vehicle = bundle.get("vehicle") as YourGarageVehicle?
        } else {
          throw UnsupportedOperationException(YourGarageVehicle::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Even when the key is present, a null value is rejected because the argument is declared
        // non-null.
        if (__vehicle == null) {
          throw IllegalArgumentException("Argument \"vehicle\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"vehicle\" is missing and does not have an android:defaultValue")
      }
      return GarageVehicleDetailsFragmentArgs(__vehicle)
    }
  }
}
