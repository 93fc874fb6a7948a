/*
 * Carries the optional ExtraRegistrationData for the phone entry screen, packing it into a Bundle
 * with toBundle and unpacking it with fromBundle. Both sides use the key extraRegistrationData,
 * which is also the key the incoming directions write.
 */
package com.mivatia.clutch.rewrite.ui.landing.phoneentry

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.mivatia.registration.data.RegistrationDataStore.ExtraRegistrationData
import java.io.Serializable

public data class PhoneEntryFragmentArgs(
  public val extraRegistrationData: ExtraRegistrationData? = null
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a type that implements both interfaces is always stored as
    // Parcelable. A type implementing neither produces an empty bundle.
    if (Parcelable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
      result.putParcelable("extraRegistrationData", this.extraRegistrationData as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
      result.putSerializable("extraRegistrationData", this.extraRegistrationData as Serializable?)
    }
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): PhoneEntryFragmentArgs {
      // The class loader must be set before bundle.get, so that unparcelling can find
      // ExtraRegistrationData.
      bundle.classLoader = PhoneEntryFragmentArgs::class.java.classLoader
      val __extraRegistrationData : ExtraRegistrationData?
      if (bundle.containsKey("extraRegistrationData")) {
        if (Parcelable::class.java.isAssignableFrom(ExtraRegistrationData::class.java) ||
            Serializable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
          __extraRegistrationData = bundle.get("extraRegistrationData") as ExtraRegistrationData?
        } else {
          throw UnsupportedOperationException(ExtraRegistrationData::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __extraRegistrationData = null
      }
      return PhoneEntryFragmentArgs(__extraRegistrationData)
    }
  }
}
