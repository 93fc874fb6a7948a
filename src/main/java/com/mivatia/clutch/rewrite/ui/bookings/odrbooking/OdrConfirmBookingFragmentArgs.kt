/*
 * Carries the arguments for the confirm-booking screen and converts them to and from a Bundle.
 * toBundle writes each value under a key equal to its property name. fromBundle reads the same
 * keys back, so the key strings must match on both sides. Object values are stored as Parcelable
 * or Serializable depending on which interface their class implements. fromBundle requires every
 * key except preRegistrationId and throws IllegalArgumentException when a required key is absent,
 * or when a non-null argument holds null.
 */
package com.mivatia.clutch.rewrite.ui.bookings.odrbooking

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.mivatia.clutch.rewrite.data.models.ChargesSummary
import com.mivatia.clutch.rewrite.data.models.OdrProductDetails
import com.mivatia.registration.data.model.OdrBookingRegistrationData
import java.io.Serializable

/**
 * Only preRegistrationId has a default; odrProductDetails may be null but must still be passed
 * explicitly.
 */
data class OdrConfirmBookingFragmentArgs(
  val odrBookingRegistrationData: OdrBookingRegistrationData,
  val odrProductDetails: OdrProductDetails?,
  val chargesSummary: ChargesSummary,
  val hasAvailableBenefits: Boolean,
  val preRegistrationId: String? = null
) : NavArgs {
  /**
   * Always writes all five keys, even when odrProductDetails or preRegistrationId is null, so
   * fromBundle's containsKey checks succeed on a bundle made here.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    // The check is on the declared class, not the instance, and Parcelable wins when a class
    // implements both interfaces.
    if (Parcelable::class.java.isAssignableFrom(OdrBookingRegistrationData::class.java)) {
      result.putParcelable("odrBookingRegistrationData", this.odrBookingRegistrationData as
          Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(OdrBookingRegistrationData::class.java)) {
      result.putSerializable("odrBookingRegistrationData", this.odrBookingRegistrationData as
          Serializable)
    } else {
      // Reached only when the class implements neither interface, so the whole conversion fails
      // rather than dropping the argument.
      throw UnsupportedOperationException(OdrBookingRegistrationData::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    if (Parcelable::class.java.isAssignableFrom(OdrProductDetails::class.java)) {
      // The nullable cast lets a null odrProductDetails be stored as a null value under its key.
      result.putParcelable("odrProductDetails", this.odrProductDetails as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(OdrProductDetails::class.java)) {
      result.putSerializable("odrProductDetails", this.odrProductDetails as Serializable?)
    } else {
      throw UnsupportedOperationException(OdrProductDetails::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    if (Parcelable::class.java.isAssignableFrom(ChargesSummary::class.java)) {
      result.putParcelable("chargesSummary", this.chargesSummary as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(ChargesSummary::class.java)) {
      result.putSerializable("chargesSummary", this.chargesSummary as Serializable)
    } else {
      throw UnsupportedOperationException(ChargesSummary::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    // Primitive and String values need no interface check and go in with typed puts.
    result.putBoolean("hasAvailableBenefits", this.hasAvailableBenefits)
    // putString accepts null, so a missing pre-registration id is stored as a present key holding
    // null.
    result.putString("preRegistrationId", this.preRegistrationId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): OdrConfirmBookingFragmentArgs {
      // Sets the class loader first so the bundle can rebuild this app's Parcelable classes when
      // values are read.
      bundle.classLoader = OdrConfirmBookingFragmentArgs::class.java.classLoader
      val __odrBookingRegistrationData : OdrBookingRegistrationData?
      if (bundle.containsKey("odrBookingRegistrationData")) {
        if (Parcelable::class.java.isAssignableFrom(OdrBookingRegistrationData::class.java) ||
            Serializable::class.java.isAssignableFrom(OdrBookingRegistrationData::class.java)) {
          // bundle.get returns the value whichever put method stored it, so one cast covers both
          // the Parcelable and the Serializable cases.
          __odrBookingRegistrationData = bundle.get("odrBookingRegistrationData") as
              OdrBookingRegistrationData?
        } else {
          throw UnsupportedOperationException(OdrBookingRegistrationData::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A present key can still hold null, which this non-null argument rejects.
        if (__odrBookingRegistrationData == null) {
          throw IllegalArgumentException("Argument \"odrBookingRegistrationData\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"odrBookingRegistrationData\" is missing and does not have an android:defaultValue")
      }
      val __odrProductDetails : OdrProductDetails?
      if (bundle.containsKey("odrProductDetails")) {
        if (Parcelable::class.java.isAssignableFrom(OdrProductDetails::class.java) ||
            Serializable::class.java.isAssignableFrom(OdrProductDetails::class.java)) {
          // Unlike the other objects, a null here is accepted, but the key itself is still
          // required.
          __odrProductDetails = bundle.get("odrProductDetails") as OdrProductDetails?
        } else {
          throw UnsupportedOperationException(OdrProductDetails::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"odrProductDetails\" is missing and does not have an android:defaultValue")
      }
      val __chargesSummary : ChargesSummary?
      if (bundle.containsKey("chargesSummary")) {
        if (Parcelable::class.java.isAssignableFrom(ChargesSummary::class.java) ||
            Serializable::class.java.isAssignableFrom(ChargesSummary::class.java)) {
          __chargesSummary = bundle.get("chargesSummary") as ChargesSummary?
        } else {
          throw UnsupportedOperationException(ChargesSummary::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__chargesSummary == null) {
          throw IllegalArgumentException("Argument \"chargesSummary\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"chargesSummary\" is missing and does not have an android:defaultValue")
      }
      val __hasAvailableBenefits : Boolean
      if (bundle.containsKey("hasAvailableBenefits")) {
        // The key is required because getBoolean would otherwise silently return false.
        __hasAvailableBenefits = bundle.getBoolean("hasAvailableBenefits")
      } else {
        throw IllegalArgumentException("Required argument \"hasAvailableBenefits\" is missing and does not have an android:defaultValue")
      }
      val __preRegistrationId : String?
      if (bundle.containsKey("preRegistrationId")) {
        __preRegistrationId = bundle.getString("preRegistrationId")
      } else {
        __preRegistrationId = null
      }
      // Arguments are passed in constructor order; the earlier null checks make the non-null
      // parameters valid.
      return OdrConfirmBookingFragmentArgs(__odrBookingRegistrationData, __odrProductDetails,
          __chargesSummary, __hasAvailableBenefits, __preRegistrationId)
    }
  }
}
