/*
 * Builds the navigation directions for the global action that opens the single-VIN catalog page,
 * with an optional pre-registration ID and listing as arguments. Callers get an instance only
 * through the companion factory, and navigation then reads the action ID and the argument Bundle
 * from it.
 */
package com.mivatia.clutch

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.mivatia.clutch.rewrite.data.models.PreRegistration.SingleVinListing
import java.io.Serializable

class SinglevinNavGraphDirections private constructor() {
  private data class ActionGlobalSingleVinCatalogPageFragment(
    public val preRegistrationId: String? = null,
    public val singleVinListing: SingleVinListing? = null,
  ) : NavDirections {
    public override fun getArguments(): Bundle {
            val result = Bundle()
            return result.apply {
                putString("preRegistrationId", this@ActionGlobalSingleVinCatalogPageFragment.preRegistrationId)
                // The listing is stored as Parcelable if its class implements Parcelable, which is
                // checked first, and otherwise as Serializable. If it is neither, no listing key
                // is written, while a null listing is still stored under the key.
                if (Parcelable::class.java.isAssignableFrom(SingleVinListing::class.java)) {
                    putParcelable("singleVinListing",
                            this@ActionGlobalSingleVinCatalogPageFragment.singleVinListing as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(SingleVinListing::class.java)) {
                    putSerializable("singleVinListing",
                            this@ActionGlobalSingleVinCatalogPageFragment.singleVinListing as Serializable?)
                }
            }
        }

    public override fun getActionId(): Int = R.id.action_global_singleVinCatalogPageFragment
  }

  public companion object {
    public fun actionGlobalSingleVinCatalogPageFragment(preRegistrationId: String? = null,
        singleVinListing: SingleVinListing? = null): NavDirections =
        ActionGlobalSingleVinCatalogPageFragment(preRegistrationId, singleVinListing)
  }
}
