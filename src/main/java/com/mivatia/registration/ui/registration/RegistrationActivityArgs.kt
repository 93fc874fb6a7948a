/*
 * Carries one required ExtraRegistrationData navigation argument and converts it to and from a
 * Bundle under the key "extraRegistrationData". toBundle stores the value as Parcelable or
 * Serializable, depending on which interface the type implements at runtime. fromBundle reverses
 * this and rebuilds the args, throwing when the key is missing or holds null.
 */
package com.mivatia.registration.ui.registration

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.mivatia.registration.data.RegistrationDataStore.ExtraRegistrationData
import java.io.Serializable

data class RegistrationActivityArgs(
    val extraRegistrationData: ExtraRegistrationData
) : NavArgs {
    fun toBundle(): Bundle {
        val __outBundle = Bundle()
        // Parcelable is tested first, so a type implementing both interfaces is stored as
        // Parcelable and Serializable is only the fallback.
        if (Parcelable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
            __outBundle.putParcelable("extraRegistrationData", this.extraRegistrationData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
            __outBundle.putSerializable("extraRegistrationData", this.extraRegistrationData as Serializable)
        } else {
            throw UnsupportedOperationException(ExtraRegistrationData::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return __outBundle
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): RegistrationActivityArgs {
            // The bundle's class loader is set before any read so the custom ExtraRegistrationData
            // class can be resolved when the stored value is unmarshalled.
            bundle.classLoader = RegistrationActivityArgs::class.java.classLoader
            val __extraRegistrationData : ExtraRegistrationData?
            if (bundle.containsKey("extraRegistrationData")) {
                if (Parcelable::class.java.isAssignableFrom(ExtraRegistrationData::class.java) || Serializable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
                    // The cast targets the nullable type, so a stored null passes here and is
                    // rejected by the explicit check below instead of failing the cast.
                    __extraRegistrationData = bundle.get("extraRegistrationData") as ExtraRegistrationData?
                } else {
                    throw UnsupportedOperationException(ExtraRegistrationData::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is treated as an error, just like an absent
                // key.
                if (__extraRegistrationData == null) {
                    throw IllegalArgumentException("Argument \"extraRegistrationData\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"extraRegistrationData\" is missing and does not have an android:defaultValue")
            }
            return RegistrationActivityArgs(__extraRegistrationData)
        }
    }
}
