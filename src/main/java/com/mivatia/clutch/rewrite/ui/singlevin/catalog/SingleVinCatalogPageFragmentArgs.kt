/*
 * Carries the two optional navigation arguments for the single-VIN catalog page, both defaulting
 * to null. toBundle writes them under fixed string keys and fromBundle reads them back, so those
 * keys must match in both methods. The listing is stored as Parcelable or as Serializable,
 * depending on which interface its class implements, checked at runtime.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.catalog

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.mivatia.clutch.rewrite.data.models.PreRegistration
import java.io.Serializable

data class SingleVinCatalogPageFragmentArgs(
    val preRegistrationId: String? = null,
    val singleVinListing: PreRegistration.SingleVinListing? = null,
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("preRegistrationId", this.preRegistrationId)
        // Parcelable is checked first, so it wins if the class implements both. If it implements
        // neither, the listing is left out of the bundle without any error.
        if (Parcelable::class.java.isAssignableFrom(PreRegistration.SingleVinListing::class.java)) {
            result.putParcelable("singleVinListing", this.singleVinListing as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(PreRegistration.SingleVinListing::class.java)) {
            result.putSerializable(
                "singleVinListing",
                this.singleVinListing as Serializable?,
            )
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SingleVinCatalogPageFragmentArgs {
            // The bundle gets this class's loader before any read, so a Parcelable listing can be
            // rebuilt from app classes.
            bundle.classLoader = SingleVinCatalogPageFragmentArgs::class.java.classLoader
            val __preRegistrationId: String?
            if (bundle.containsKey("preRegistrationId")) {
                __preRegistrationId = bundle.getString("preRegistrationId")
            } else {
                __preRegistrationId = null
            }
            val __singleVinListing: PreRegistration.SingleVinListing?
            if (bundle.containsKey("singleVinListing")) {
                // Unlike toBundle, reading throws when the type implements neither interface, but
                // only when the key is present.
                if (Parcelable::class.java.isAssignableFrom(PreRegistration.SingleVinListing::class.java) ||
                    Serializable::class.java.isAssignableFrom(PreRegistration.SingleVinListing::class.java)
                ) {
                    // The cast lets a stored null through as a null listing.
                    __singleVinListing =
                        bundle.get("singleVinListing") as PreRegistration.SingleVinListing?
                } else {
                    throw UnsupportedOperationException(
                        PreRegistration.SingleVinListing::class.java.name + " must implement Parcelable or Serializable or must be an Enum.",
                    )
                }
            } else {
                __singleVinListing = null
            }
            return SingleVinCatalogPageFragmentArgs(__preRegistrationId, __singleVinListing)
        }
    }
}
