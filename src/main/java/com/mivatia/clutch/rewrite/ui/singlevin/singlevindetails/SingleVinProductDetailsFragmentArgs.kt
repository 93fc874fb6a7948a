/*
 * Carries the navigation arguments of the single-VIN product details screen and converts them to
 * and from a Bundle. toBundle writes each field under its own name, and fromBundle reads the same
 * keys back. fromBundle rejects a missing or null singleVinId or vehicleId, and sets the two
 * optional fields to null when their keys are absent.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.singlevindetails

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.mivatia.registration.data.RegistrationDataStore.ExtraRegistrationData

import java.io.Serializable

import kotlin.jvm.JvmStatic

data class SingleVinProductDetailsFragmentArgs(
  val singleVinId: String,
  val vehicleId: String,
  val extraRegistrationData: ExtraRegistrationData? = null,
  val preRegistrationId: String? = null,
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("singleVinId", this.singleVinId)
    result.putString("vehicleId", this.vehicleId)
    // A runtime type check picks the Bundle method. Parcelable wins when the type implements both,
    // Serializable is the fallback, and a type that is neither is left out of the bundle without
    // error.
    if (Parcelable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
      result.putParcelable("extraRegistrationData", this.extraRegistrationData as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
      result.putSerializable("extraRegistrationData", this.extraRegistrationData as Serializable?)
    }
    // The key is always written, even when the value is null, so fromBundle finds it and reads
    // back null.
    result.putString("preRegistrationId", this.preRegistrationId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SingleVinProductDetailsFragmentArgs {
      // Setting the class loader first lets the bundle unmarshal the app's own classes when
      // extraRegistrationData is read.
      bundle.classLoader = SingleVinProductDetailsFragmentArgs::class.java.classLoader
      val __singleVinId : String?
      if (bundle.containsKey("singleVinId")) {
        __singleVinId = bundle.getString("singleVinId")
        // A key that is present but holds null fails separately from an absent key, and each case
        // has its own message.
        if (__singleVinId == null) {
          throw IllegalArgumentException("Argument \"singleVinId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"singleVinId\" is missing and does not have an android:defaultValue")
      }
      val __vehicleId : String?
      if (bundle.containsKey("vehicleId")) {
        __vehicleId = bundle.getString("vehicleId")
        if (__vehicleId == null) {
          throw IllegalArgumentException("Argument \"vehicleId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"vehicleId\" is missing and does not have an android:defaultValue")
      }
      val __extraRegistrationData : ExtraRegistrationData?
      if (bundle.containsKey("extraRegistrationData")) {
        // Unlike toBundle, reading a stored extra whose type is neither Parcelable nor
        // Serializable throws instead of being skipped.
        if (Parcelable::class.java.isAssignableFrom(ExtraRegistrationData::class.java) ||
            Serializable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
          __extraRegistrationData = bundle.get("extraRegistrationData") as ExtraRegistrationData?
        } else {
          throw UnsupportedOperationException(ExtraRegistrationData::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __extraRegistrationData = null
      }
      val __preRegistrationId : String?
      if (bundle.containsKey("preRegistrationId")) {
        __preRegistrationId = bundle.getString("preRegistrationId")
      } else {
        __preRegistrationId = null
      }
      return SingleVinProductDetailsFragmentArgs(__singleVinId, __vehicleId, __extraRegistrationData, __preRegistrationId)
    }
  }
}
