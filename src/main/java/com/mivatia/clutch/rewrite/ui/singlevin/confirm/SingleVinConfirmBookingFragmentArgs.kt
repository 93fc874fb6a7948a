/*
 * Carries the arguments of the single-VIN booking confirmation screen and converts them to and
 * from an Android Bundle. toBundle writes each value under a key equal to its property name, and
 * fromBundle reads the same keys back, so the two methods must always use identical key strings.
 * For the three model types, a run-time interface check picks the Parcelable or Serializable path
 * in both directions. fromBundle treats every key except preRegistrationId as required, including
 * singleVinDisplayLabel, whose value may still be null.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.confirm

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.mivatia.clutch.rewrite.data.models.ChargesSummary
import com.mivatia.clutch.rewrite.data.models.SingleVinDetails
import com.mivatia.registration.data.model.SingleVinBookingRegistrationData
import java.io.Serializable

/**
 * A generated class that provides compile time checking and type safety for navigation between
 * fragments.
 */
public data class SingleVinConfirmBookingFragmentArgs(
    public val singleVinBookingRegistrationData: SingleVinBookingRegistrationData,
    public val singleVinId: String,
    public val singleVinDetails: SingleVinDetails,
    public val singleVinDisplayLabel: String?,
    public val chargesSummary: ChargesSummary,
    public val hasAvailableBenefits: Boolean,
    public val preRegistrationId: String? = null
) : NavArgs {
    /**
     * The casts below only run after a run-time isAssignableFrom check on the class, so the
     * compiler's cast warnings are silenced rather than acted on.
     */
    @Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
    public fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested before Serializable, so a class implementing both is written as
        // Parcelable; if it implements neither, toBundle throws before any later key is added.
        if (Parcelable::class.java.isAssignableFrom(SingleVinBookingRegistrationData::class.java)) {
            result.putParcelable("singleVinBookingRegistrationData", this.singleVinBookingRegistrationData as
                    Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SingleVinBookingRegistrationData::class.java)) {
            result.putSerializable("singleVinBookingRegistrationData",
                    this.singleVinBookingRegistrationData as Serializable)
        } else {
            throw UnsupportedOperationException(SingleVinBookingRegistrationData::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        // fromBundle rejects a null under this key, and the non-null property type keeps that from
        // happening through this method.
        result.putString("singleVinId", this.singleVinId)
        if (Parcelable::class.java.isAssignableFrom(SingleVinDetails::class.java)) {
            result.putParcelable("singleVinDetails", this.singleVinDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SingleVinDetails::class.java)) {
            result.putSerializable("singleVinDetails", this.singleVinDetails as Serializable)
        } else {
            throw UnsupportedOperationException(SingleVinDetails::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The key is written even when the label is null, so containsKey is true on read and the
        // null comes back intact; leaving this put out would make fromBundle throw as if the
        // argument were missing.
        result.putString("singleVinDisplayLabel", this.singleVinDisplayLabel)
        if (Parcelable::class.java.isAssignableFrom(ChargesSummary::class.java)) {
            result.putParcelable("chargesSummary", this.chargesSummary as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ChargesSummary::class.java)) {
            result.putSerializable("chargesSummary", this.chargesSummary as Serializable)
        } else {
            throw UnsupportedOperationException(ChargesSummary::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putBoolean("hasAvailableBenefits", this.hasAvailableBenefits)
        // This is written even when null; on read, a stored null and an absent key both produce
        // null.
        result.putString("preRegistrationId", this.preRegistrationId)
        return result
    }

    public companion object {
        @JvmStatic
        public fun fromBundle(bundle: Bundle): SingleVinConfirmBookingFragmentArgs {
            // The bundle needs a class loader that can see the app's model classes to unparcel
            // them when get is called below.
            bundle.setClassLoader(SingleVinConfirmBookingFragmentArgs::class.java.getClassLoader())
            val __singleVinBookingRegistrationData : SingleVinBookingRegistrationData?
            if (bundle.containsKey("singleVinBookingRegistrationData")) {
                // The value is read with untyped get and cast afterward, so a value of another
                // type stored under this key fails with ClassCastException rather than with the
                // messages below.
                if (Parcelable::class.java.isAssignableFrom(SingleVinBookingRegistrationData::class.java)
                        || Serializable::class.java.isAssignableFrom(SingleVinBookingRegistrationData::class.java)) {
                    __singleVinBookingRegistrationData =
                            bundle.get("singleVinBookingRegistrationData") as SingleVinBookingRegistrationData?
                } else {
                    throw UnsupportedOperationException(SingleVinBookingRegistrationData::class.java.name
                            + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that holds null is reported separately from a key that is missing, which
                // the else branch handles.
                if (__singleVinBookingRegistrationData == null) {
                    throw IllegalArgumentException("Argument \"singleVinBookingRegistrationData\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"singleVinBookingRegistrationData\" is missing and does not have an android:defaultValue")
            }
            val __singleVinId : String?
            if (bundle.containsKey("singleVinId")) {
                __singleVinId = bundle.getString("singleVinId")
                // getString also returns null when the key holds a non-String value, so a wrongly
                // typed value ends up here too.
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
                // Unlike singleVinId, a null label is accepted, and only an absent key is an
                // error.
                __singleVinDisplayLabel = bundle.getString("singleVinDisplayLabel")
            } else {
                throw IllegalArgumentException("Required argument \"singleVinDisplayLabel\" is missing and does not have an android:defaultValue")
            }
            val __chargesSummary : ChargesSummary?
            if (bundle.containsKey("chargesSummary")) {
                if (Parcelable::class.java.isAssignableFrom(ChargesSummary::class.java) ||
                        Serializable::class.java.isAssignableFrom(ChargesSummary::class.java)) {
                    __chargesSummary = bundle.get("chargesSummary") as ChargesSummary?
                } else {
                    throw UnsupportedOperationException(ChargesSummary::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__chargesSummary == null) {
                    throw IllegalArgumentException("Argument \"chargesSummary\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"chargesSummary\" is missing and does not have an android:defaultValue")
            }
            val __hasAvailableBenefits : Boolean
            // getBoolean returns false when the key holds a non-Boolean value, so a wrongly typed
            // value reads as false instead of failing.
            if (bundle.containsKey("hasAvailableBenefits")) {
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
            // The arguments are passed by position in constructor order, so reordering the
            // constructor parameters requires the same change here; every nullable local except
            // the two String? ones is known to be non-null because each null path above throws.
            return SingleVinConfirmBookingFragmentArgs(__singleVinBookingRegistrationData,
                    __singleVinId, __singleVinDetails, __singleVinDisplayLabel, __chargesSummary,
                    __hasAvailableBenefits, __preRegistrationId)
        }
    }
}
