/*
 * Packs an optional token navigation argument into a Bundle under the key "token" and rebuilds it
 * from one, so the value survives a round trip in either direction.
 */
package com.mivatia.clutch.rewrite.ui.landing

import android.os.Bundle
import androidx.navigation.NavArgs

data class LandingResetPasswordFragmentArgs(val token: String? = null) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("token", this.token)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): LandingResetPasswordFragmentArgs {
      bundle.classLoader = LandingResetPasswordFragmentArgs::class.java.classLoader
      val __token : String?
      if (bundle.containsKey("token")) {
        __token = bundle.getString("token")
      } else {
        __token = null
      }
      return LandingResetPasswordFragmentArgs(__token)
    }
  }
}
