/*
 * Holds the bookings screen's two optional string arguments and converts them to and from a
 * Bundle. toBundle always writes both keys, null values included. fromBundle reads a key only when
 * it is present and otherwise uses null, so a missing key and a stored null both come back as
 * null.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import android.os.Bundle
import androidx.navigation.NavArgs

data class BookingsFragmentArgs(
    val linkType: String? = null,
    val linkId: String? = null
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("linkType", this.linkType)
        result.putString("linkId", this.linkId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BookingsFragmentArgs {
            bundle.classLoader = BookingsFragmentArgs::class.java.classLoader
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
            return BookingsFragmentArgs(__linkType, __linkId)
        }
    }
}
