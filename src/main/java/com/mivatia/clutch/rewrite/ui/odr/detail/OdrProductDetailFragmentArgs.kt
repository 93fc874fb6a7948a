/*
 * Holds the navigation arguments for the ODR product detail screen and converts them to and from a
 * Bundle under the keys "planId" and "preRegistrationId". fromBundle requires planId to be present
 * and non-null, and treats a missing preRegistrationId as null.
 */
package com.mivatia.clutch.rewrite.ui.odr.detail

import android.os.Bundle
import androidx.navigation.NavArgs

data class OdrProductDetailFragmentArgs(
  val planId: String,
  val preRegistrationId: String? = null
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("planId", this.planId)
    // putString accepts null, so a null preRegistrationId is stored as an explicit null entry,
    // which fromBundle reads back as null.
    result.putString("preRegistrationId", this.preRegistrationId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): com.mivatia.clutch.rewrite.ui.odr.detail.OdrProductDetailFragmentArgs {
      bundle.setClassLoader(com.mivatia.clutch.rewrite.ui.odr.detail.OdrProductDetailFragmentArgs::class.java.classLoader)
      if (bundle.containsKey("planId")) {
        val planId: String?
        planId = bundle.getString("planId")
        if (planId == null) {
          throw IllegalArgumentException("Argument \"planId\" is marked as non-null but was passed a null value.")
        } else {
          val __preRegistrationId : String? = if (bundle.containsKey("preRegistrationId")) {
            bundle.getString("preRegistrationId")
          } else null
          return com.mivatia.clutch.rewrite.ui.odr.detail.OdrProductDetailFragmentArgs(planId, __preRegistrationId)
        }
      } else {
        throw IllegalArgumentException("Required argument \"planId\" is missing and does not have an android:defaultValue")
      }
    }
  }
}
