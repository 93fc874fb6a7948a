/*
 * Wraps the required, non-null extraRegistrationData argument for the choose-a-plan screen and
 * moves it in and out of a Bundle under the key "extraRegistrationData". Both directions choose
 * storage by checking at run time whether ExtraRegistrationData implements Parcelable or
 * Serializable, and they throw UnsupportedOperationException if it implements neither. Before
 * reading, fromBundle sets the bundle's class loader to this class's loader.
 */
package com.mivatia.clutch.rewrite.ui.mvs.chooseaplan

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.mivatia.registration.data.RegistrationDataStore.ExtraRegistrationData
import java.io.Serializable

data class MvsChooseAPlanFragmentArgs(
  val extraRegistrationData: ExtraRegistrationData
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is tested first, so a type implementing both is stored with putParcelable.
    if (Parcelable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
      result.putParcelable("extraRegistrationData", this.extraRegistrationData as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
      result.putSerializable("extraRegistrationData", this.extraRegistrationData as
          Serializable)
    } else {
      throw UnsupportedOperationException(ExtraRegistrationData::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): MvsChooseAPlanFragmentArgs {
      bundle.classLoader = MvsChooseAPlanFragmentArgs::class.java.classLoader
      val __extraRegistrationData : ExtraRegistrationData?
      if (bundle.containsKey("extraRegistrationData")) {
        if (Parcelable::class.java.isAssignableFrom(ExtraRegistrationData::class.java) ||
            Serializable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
          // Bundle.get returns the stored value however it was put, so one cast covers both the
          // Parcelable and Serializable cases.
          __extraRegistrationData = bundle.get("extraRegistrationData") as ExtraRegistrationData?
        } else {
          throw UnsupportedOperationException(ExtraRegistrationData::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected, because the property is non-null.
        if (__extraRegistrationData == null) {
          throw IllegalArgumentException("Argument \"extraRegistrationData\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"extraRegistrationData\" is missing and does not have an android:defaultValue")
      }
      return MvsChooseAPlanFragmentArgs(__extraRegistrationData)
    }
  }
}
