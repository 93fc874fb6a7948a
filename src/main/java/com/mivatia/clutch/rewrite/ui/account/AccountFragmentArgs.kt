/*
 * Holds the account destination's two optional string arguments and converts them to and from a
 * Bundle under the keys linkType and linkId.
 */
package com.mivatia.clutch.rewrite.ui.account

import android.os.Bundle
import androidx.navigation.NavArgs

data class AccountFragmentArgs(
    val linkType: String? = null,
    val linkId: String? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // A null value is stored as a null entry under its key, and fromBundle reads it back as
        // null.
        result.putString("linkType", this.linkType)
        result.putString("linkId", this.linkId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AccountFragmentArgs {
            bundle.classLoader = AccountFragmentArgs::class.java.classLoader
            // A key absent from the bundle yields null, the same as the constructor defaults.
            return AccountFragmentArgs(
                linkType = if (bundle.containsKey("linkType")) bundle.getString("linkType") else null,
                linkId = if (bundle.containsKey("linkId")) bundle.getString("linkId") else null
            )
        }
    }
}
