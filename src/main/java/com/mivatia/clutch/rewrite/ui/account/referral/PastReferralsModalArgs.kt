/*
 * Carries the single required argument, a ReferralPackage, between this destination and a Bundle.
 * toBundle stores it under the key "referralPackage", as Parcelable or Serializable depending on a
 * runtime check of the class. fromBundle reads the same key back and throws if the key is missing,
 * the value is null, or the class is neither type. Both methods rely on the same key string, so
 * changing it in one place breaks the other.
 */
package com.mivatia.clutch.rewrite.ui.account.referral

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.mivatia.clutch.rewrite.data.models.ReferralPackage
import java.io.Serializable

data class PastReferralsModalArgs(
    val referralPackage: ReferralPackage
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a class that implements both interfaces is stored as a
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(ReferralPackage::class.java)) {
            result.putParcelable("referralPackage", this.referralPackage as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ReferralPackage::class.java)) {
            result.putSerializable("referralPackage", this.referralPackage as Serializable)
        } else {
            // The failure happens when the Bundle is built, not when the destination reads it.
            throw UnsupportedOperationException(ReferralPackage::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PastReferralsModalArgs {
            // Setting the class loader lets the Bundle find the app's own classes when it rebuilds
            // a stored Parcelable.
            bundle.classLoader = PastReferralsModalArgs::class.java.classLoader
            val __referralPackage : ReferralPackage?
            if (bundle.containsKey("referralPackage")) {
                if (Parcelable::class.java.isAssignableFrom(ReferralPackage::class.java) ||
                        Serializable::class.java.isAssignableFrom(ReferralPackage::class.java)) {
                    // get returns the value in whichever form it was stored, and it is cast back
                    // to ReferralPackage; a null stored under the key gets past this cast and is
                    // caught by the check below.
                    __referralPackage = bundle.get("referralPackage") as ReferralPackage?
                } else {
                    throw UnsupportedOperationException(ReferralPackage::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__referralPackage == null) {
                    throw IllegalArgumentException("Argument \"referralPackage\" is marked as non-null but was passed a null value.")
                }
            } else {
                // With no default value, a Bundle that lacks the key cannot produce an args
                // object.
                throw IllegalArgumentException("Required argument \"referralPackage\" is missing and does not have an android:defaultValue")
            }
            return PastReferralsModalArgs(__referralPackage)
        }
    }
}
