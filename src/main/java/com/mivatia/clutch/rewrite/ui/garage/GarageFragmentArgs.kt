/*
 * Carries two optional link strings for the garage screen and converts them to and from a Bundle
 * under the keys linkType and linkId.
 */
package com.mivatia.clutch.rewrite.ui.garage

import android.os.Bundle
import androidx.navigation.NavArgs

data class GarageFragmentArgs(
    val linkType: String? = null,
    val linkId: String? = null
) : NavArgs {
    @Suppress("CanBeVal")
    fun toBundle(): Bundle {
        val __result = Bundle()
        // Both keys are written even when they are null, so fromBundle on this Bundle finds them
        // present and reads null back.
        __result.putString("linkType", this.linkType)
        __result.putString("linkId", this.linkId)
        return __result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): GarageFragmentArgs {
            bundle.classLoader = GarageFragmentArgs::class.java.classLoader
            // A missing key gives null. For example, a Bundle holding only linkType "x" gives
            // GarageFragmentArgs("x", null).
            val __linkType : String?
            if (bundle.containsKey("linkType")) {
                __linkType = bundle.getString("linkType")
            } else {
                __linkType = null
            }
            val __linkId : String?
            if (bundle.containsKey("linkId")) {
                __linkId = bundle.getString("linkId")
            } else {
                __linkId = null
            }
            return GarageFragmentArgs(__linkType, __linkId)
        }
    }
}
